/*
 * Feeds a list of album buckets (folders) to a ListView. Each row shows a bucket's cover image,
 * name and item count, is highlighted when it is the current bucket, and shows a check mark when
 * the bucket holds a selected attachment. A caller supplies the list through setBucketList, which
 * moves a camera folder under DCIM to the third row. setCurrentBucketId and updateBucketCount
 * change single rows and refresh the list. Covers are loaded by the IBucketAdapterAgent given at
 * construction, and the check mark is worked out on each getView from MediaInfoManager's
 * selection, so rows only show a new selection when the list is redrawn.
 */
package com.ss.android.livechat.media.album;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.livechat.R;
import com.ss.android.livechat.media.MediaInfoManager;
import com.ss.android.livechat.media.model.ImageAttachment;
import com.ss.android.livechat.media.model.MediaAttachment;
import com.ss.android.livechat.media.model.MediaAttachmentList;
import com.ss.android.livechat.media.model.VideoAttachment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BucketListViewAdapter extends BaseAdapter {

    /**
     * Starts empty so getCount works before any list is set; setBucketList replaces it with the
     * caller's own list object, which sortBucketList then reorders in place.
     */
    private List<AlbumHelper.BucketInfo> mBucketList = new ArrayList<>();
    private LayoutInflater mInflater;
    /**
     * Id of the bucket whose row is drawn with the highlight background; getView compares it
     * against each BucketInfo.getId.
     */
    private int mCurrentBucketId;
    /**
     * May be null; getView then skips cover loading and the image view keeps whatever it already
     * shows.
     */
    private IBucketAdapterAgent mBucketAdapterAgent;
    /**
     * sortBucketList matches a bucket path exactly against this prefix plus one of the three
     * folder names below, so a path with a trailing slash or a subfolder does not match.
     */
    private static final String CAMERA_FOLDER = Environment.getExternalStorageDirectory().getPath() + "/DCIM/";
    private static final String CAMERA_FOLDER_CAMERA = "Camera";
    private static final String CAMERA_FOLDER_100ANDRO = "100ANDRO";
    private static final String CAMERA_FOLDER_100MEDIA = "100MEDIA";
    private Context mContext;

    public BucketListViewAdapter(Context context, IBucketAdapterAgent bucketAdapterAgent){
        mBucketAdapterAgent = bucketAdapterAgent;
        mInflater = LayoutInflater.from(context);
        mContext = context;
    }

    /**
     * Triggers a redraw so the old and new current rows swap their highlight backgrounds.
     */
    public void setCurrentBucketId(int currentBucketId){
        mCurrentBucketId = currentBucketId;
        notifyDataSetChanged();
    }

    public int getCurrentBucketId(){
        return mCurrentBucketId;
    }

    /**
     * The list is stored as given, not copied, so the reordering also changes the caller's list;
     * no redraw is requested here.
     */
    public void setBucketList(List<AlbumHelper.BucketInfo> bucketList){
        mBucketList = bucketList;
        sortBucketList();
    }

    /**
     * Updates only the first bucket with a matching id and then refreshes; if no bucket matches,
     * nothing changes and no redraw happens.
     */
    public void updateBucketCount(int bucketId, int count) {
        AlbumHelper.BucketInfo updateBucketInfo = null;
        for(AlbumHelper.BucketInfo bucketInfo : mBucketList){
            if(bucketId == bucketInfo.getId()){
                updateBucketInfo = bucketInfo;
                break;
            }
        }
        if(updateBucketInfo != null){
            updateBucketInfo.setCount(count);
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces a null list, which setBucketList(null) can leave behind, with a new empty one so
     * callers never receive null.
     */
    public List<AlbumHelper.BucketInfo> getBucketList(){
        if(mBucketList == null){
            mBucketList = new ArrayList<>();
        }
        return mBucketList;
    }

    @Override
    public int getCount() {
        return mBucketList.size();
    }

    @Override
    public Object getItem(int position) {
        return mBucketList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, so a bucket's id changes when sortBucketList moves it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BucketViewHolder viewHolder;
        // A missing or non-ViewGroup recycled view is replaced by a fresh inflate; text colours
        // and the check drawable are set once here because later binds only change text,
        // background and visibility.
        if(convertView == null || !(convertView instanceof ViewGroup)) {
            viewHolder = new BucketViewHolder();
            convertView = mInflater.inflate(R.layout.item_album_listview, parent, false);
            viewHolder.image = (ImageView) convertView.findViewById(R.id.photo_album_listeview_item_image);
            viewHolder.name = (TextView) convertView.findViewById(R.id.photo_album_listview_item_name);
            viewHolder.count = (TextView) convertView.findViewById(R.id.photo_album_listview_item_count);
            viewHolder.select = (ImageView) convertView.findViewById(R.id.photo_album_listeview_item_select);
            viewHolder.select.setImageDrawable(mContext.getResources().getDrawable(R.drawable.hookicon_photo_pressed));
            viewHolder.name.setTextColor(mContext.getResources().getColor(R.color.ssxinzi1));
            viewHolder.count.setTextColor(mContext.getResources().getColor(R.color.ssxinzi1));
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (BucketViewHolder) convertView.getTag();
        }
        // The row index is recorded on the bucket before the agent loads its cover, so the bucket
        // carries the row it is currently bound to.
        AlbumHelper.BucketInfo bucketInfo = mBucketList.get(position);
        bucketInfo.setPosition(position);
        if(mBucketAdapterAgent != null) {
            mBucketAdapterAgent.loadBucketItemImage(viewHolder.image, bucketInfo);
        }
        viewHolder.name.setText(bucketInfo.getName());
        viewHolder.count.setText(String.format(mContext.getString(R.string.album_pic_num), bucketInfo.getCount()));
        if(mCurrentBucketId == bucketInfo.getId()){
            convertView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.photos_list_item_background_highlight));
        }else{
            convertView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.photos_list_item_background));
        }

        // Recomputed on every bind from the current selection, so the mark hides again once a
        // bucket's last selected item is removed.
        if (isHasSelect(bucketInfo.getPath(), bucketInfo.getId())){
            viewHolder.select.setVisibility(View.VISIBLE);
        }else{
            viewHolder.select.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Images are matched by their original image URI and videos by their video path; attachments
     * with an empty path are skipped. The all-media bucket matches any such attachment, and the
     * all-video bucket any VideoAttachment. Any other bucket matches an attachment whose path
     * contains the folder path and has no further separator after it. With no selection, or an
     * empty folder path on an ordinary bucket, the result is false.
     */
    private boolean isHasSelect(String file, int bucketId){
        MediaAttachmentList mediaAttachmentList = MediaInfoManager.getInstance().getSelectedMediaAttachmentList();
        boolean res = false;
        if (mediaAttachmentList != null && mediaAttachmentList.size() != 0){
            String temp = "";
            if (!TextUtils.isEmpty(file) || bucketId == AlbumHelper.BUCKET_ID_ALL_MEDIA || bucketId == AlbumHelper.BUCKET_ID_ALL_VIDEO){
                for (MediaAttachment mediaAttachment : mediaAttachmentList.getMediaAttachments()){
                    if (mediaAttachment instanceof ImageAttachment){
                        temp = ((ImageAttachment) mediaAttachment).getOriginImageUri();

                    }else {
                        temp = "";
                        if (mediaAttachment.getAttachmentType() == MediaAttachment.TYPE_VIDEO){
                            temp = ((VideoAttachment) mediaAttachment).getVideoPath();
                        }
                    }
                    if (!TextUtils.isEmpty(temp)){
                        if (bucketId == AlbumHelper.BUCKET_ID_ALL_MEDIA){
                            res = true;
                            return res;
                        }else if (bucketId == AlbumHelper.BUCKET_ID_ALL_VIDEO){
                            if ((mediaAttachment instanceof VideoAttachment)){
                                res = true;
                                return res;
                            }
                        }else{
                            if (temp.contains(file)){
                                // For folder /sdcard/DCIM/Camera and path
                                // /sdcard/DCIM/Camera/a.jpg, the text after the folder and one
                                // separator is a.jpg, which has no separator, so the file sits
                                // directly in the bucket. /sdcard/DCIM/Camera/sub/b.jpg leaves
                                // sub/b.jpg, so it does not match and the loop moves on.
                                temp = temp.substring(temp.indexOf(file) + file.length() + 1);
                                if (!temp.contains(File.separator)){
                                    res = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        return res;
    }

    /**
     * Cached on each row view through setTag so rebinding skips the findViewById lookups.
     */
    public static final class BucketViewHolder{
        private ImageView image;
        private TextView name;
        private TextView count;
        private ImageView select;
    }

    /**
     * Moves the first bucket whose path is exactly one of the three camera folders to index 2.
     * With five buckets and the camera at index 4, it is removed (four left) and re-inserted at
     * index 2. With two or fewer left it is appended, which for two still lands at index 2 and for
     * one lands at index 1. Only one camera bucket is moved even if several exist.
     */
    private void sortBucketList(){
        if(mBucketList != null){
            int size = mBucketList.size();
            AlbumHelper.BucketInfo buckInfo = null;
            for (int i = 0; i < size; i++){
                String path = mBucketList.get(i).getPath();
                if ((CAMERA_FOLDER + CAMERA_FOLDER_CAMERA).equals(path)
                        || (CAMERA_FOLDER + CAMERA_FOLDER_100ANDRO).equals(path)
                        || (CAMERA_FOLDER + CAMERA_FOLDER_100MEDIA).equals(path)){
                    buckInfo = mBucketList.get(i);
                    mBucketList.remove(i);
                    break;
                }
            }
            if (buckInfo != null){
                if (mBucketList.size() > 2){
                    mBucketList.add(2, buckInfo);
                } else {
                    mBucketList.add(buckInfo);
                }
            }
        }
    }

    /**
     * Callback that loads a bucket's cover into the row's image view; getView calls it on every
     * bind.
     */
    public interface IBucketAdapterAgent{
        void loadBucketItemImage(ImageView imageView, AlbumHelper.BucketInfo bucketInfo);
    }
}
