/*
 * Base for request parameter objects; build writes their fields into a UrlBuilder.
 */
package com.ss.android.livechat.chat.net.parameter;

import com.ss.android.common.util.UrlBuilder;

public abstract class Parameters {

    public abstract void build(UrlBuilder ub);

}
