/*
 * Wraps the Fresco image pipeline in static helpers for initializing, prefetching, displaying,
 * cache lookup and building requests. initFrescoLib configures and starts Fresco and sets
 * hasFrescoInit, and the other helpers call Fresco statics that depend on that setup. The four
 * public downLoadImage overloads all reach one private method, which builds a progressive,
 * optionally resized request and fetches the decoded image. The display helpers install a new
 * controller on a SimpleDraweeView and pass its old controller for reuse. isImageDownloaded blocks
 * the caller for up to three seconds on a disk-cache query.
 */
package com.ss.android.image;

import android.app.ActivityManager;
import android.content.Context;
import android.net.Uri;
import android.os.StatFs;
import android.text.TextUtils;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.disk.NoOpDiskTrimmableRegistry;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSubscriber;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class FrescoUtils {
  /**
   * These are 10 MiB (10*1024*1024) and 100 MiB, the clamp bounds used by calculateDiskCacheSize.
   */
  private static final int MIN_DISK_CACHE_SIZE = 10485760;
  private static final int MAX_DISK_CACHE_SIZE = 104857600;

  /**
   * Only initFrescoLib sets this, after Fresco.initialize returns, and later calls to
   * initFrescoLib then return early.
   */
  public static boolean hasFrescoInit = false;
  private static final String RESOURCE_MANAGER_IMAGE_PIPELINE_CACHE_DIR = "fresco-cache";
  public static final int NULL_IMAGE_RESOURCE = -1;
  private static final String RESOURCE_MANAGER_CACHE_DIR = "resource-manager-cache-dir";

  /**
   * A size of -1 fails the positive-size test, so the fetch runs without resize options.
   */
  public static void downLoadImage(Uri uri) {
    downLoadImage(uri, null, -1, -1);
  }

  public static void downLoadImage(Uri uri, int imageWidth, int imageHeight) {
    downLoadImage(uri, null, imageWidth, imageHeight);
  }

  /**
   * This only reorders the arguments for the private overload, which takes the subscriber before
   * the size.
   */
  public static void downLoadImage(Uri uri, int imageWidth, int imageHeight, BaseBitmapDataSubscriber ss) {
    downLoadImage(uri, ss, imageWidth, imageHeight);
  }

  public static void downLoadImage(Uri uri, BaseBitmapDataSubscriber ss) {
    downLoadImage(uri, ss, -1, -1);
  }

  /**
   * Resizing applies only when both sides are positive, so (200, 0) fetches at full size.
   */
  private static void downLoadImage(Uri uri, BaseBitmapDataSubscriber ss, int imageWidth, int imageHeight) {
    ImageRequestBuilder imageRequestBuilder =
            ImageRequestBuilder
                    .newBuilderWithSource(uri)
                    .setProgressiveRenderingEnabled(true);
    if (imageWidth > 0 && imageHeight > 0) {
      imageRequestBuilder.setResizeOptions(new ResizeOptions(imageWidth, imageHeight));
    }
    DataSource<CloseableReference<CloseableImage>> ds =
            Fresco.getImagePipeline().fetchDecodedImage(imageRequestBuilder.build(), null);
    // A caller's subscriber gets its callbacks through UiThreadImmediateExecutorService, which
    // runs them on the UI thread. Without one, an empty subscriber is attached on the caller's
    // thread so the fetch can still run to completion.
    if (ds != null && ss != null) {
      ds.subscribe(ss, UiThreadImmediateExecutorService.getInstance());
    } else if (ds != null) {
      // BaseDataSubscriber closes the data source once it finishes or fails.
      ds.subscribe(new BaseDataSubscriber<CloseableReference<CloseableImage>>() {
        // Both callbacks stay empty because nothing is read from the result. The fetch is made
        // only for its effect inside the pipeline.
        @Override
        protected void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
        }

        @Override
        protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
        }
      }, CallerThreadExecutor.getInstance());
    }
  }

  /**
   * A null view or an empty uri returns without touching the view, so any image it already shows
   * stays. Passing the old controller lets Fresco reuse it rather than build a new one.
   */
  public static void displayImage(SimpleDraweeView imageView, String uri, int imageWidth, int imageHeight) {
    if (imageView == null) {
      return;
    }

    if (StringUtils.isEmpty(uri)) {
      return;
    }

    ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(uri));

    if (imageWidth > 0 && imageHeight > 0) {
      imageRequestBuilder.setResizeOptions(new ResizeOptions(imageWidth, imageHeight));
    }

    imageView.setController(Fresco.newDraweeControllerBuilder()
            .setImageRequest(imageRequestBuilder.build()).
                    setOldController(imageView.getController()).build());

  }

  /**
   * All three arguments are required, and a null listener means nothing is loaded at all. The
   * listener gets the controller's callbacks, such as final image info or failure.
   */
  public static void displayImageWitchListener(SimpleDraweeView imageView, String uri, ControllerListener<ImageInfo> imageInfoControllerListener) {
    if (imageView == null) {
      return;
    }

    if (StringUtils.isEmpty(uri)) {
      return;
    }

    if (imageInfoControllerListener == null) {
      return;
    }

    // The image request is built from the uri argument.
    PipelineDraweeControllerBuilder controllerBuilder = (PipelineDraweeControllerBuilder) Fresco.newDraweeControllerBuilder().setOldController(imageView.getController());
    controllerBuilder.setImageRequest(ImageRequest.fromUri(uri));
    controllerBuilder.setControllerListener(imageInfoControllerListener);
    imageView.setController(controllerBuilder.build());

  }

  /**
   * These checks repeat the four-argument overload's checks, and -1 there means no resize.
   */
  public static void displayImage(SimpleDraweeView imageView, String uri) {
    if (imageView == null) {
      return;
    }

    if (StringUtils.isEmpty(uri)) {
      return;
    }

    displayImage(imageView, uri, -1, -1);
  }

  /**
   * This delegates to displayImage with the same size, so its result is the same as that
   * overload's.
   */
  public static void displayImageWithOutFade(SimpleDraweeView imageView, String uri, int imageWidth, int imageHeight) {
    if (imageView == null) {
      return;
    }

    if (StringUtils.isEmpty(uri)) {
      return;
    }

    displayImage(imageView, uri, imageWidth, imageHeight);
  }

  public static boolean isImageDownloaded(Uri loadUri) {

    return isImageDownloaded(loadUri, -1, -1);
  }

  /**
   * A null uri answers false without querying the pipeline. The request is built the same way as
   * in downLoadImage.
   */
  public static boolean isImageDownloaded(Uri loadUri, int imageWidth, int imageHeight) {

    if (loadUri == null) {
      return false;
    }

    ImageRequestBuilder imageRequestBuilder =
            ImageRequestBuilder
                    .newBuilderWithSource(loadUri)
                    .setProgressiveRenderingEnabled(true);

    if (imageWidth > 0 && imageHeight > 0) {
      imageRequestBuilder.setResizeOptions(new ResizeOptions(imageWidth, imageHeight));
    }

    // A one-element array lets the anonymous subscriber hand its answer back to this method. The
    // latch wakes the waiting thread.
    final boolean[] result = new boolean[1];
    final CountDownLatch doneSignal = new CountDownLatch(1);
    ImagePipeline imagePipeline = Fresco.getImagePipeline();
    DataSource<Boolean> dataSource =
            imagePipeline.isInDiskCache(imageRequestBuilder.build());
    DataSubscriber<Boolean> subscriber =
            new BaseDataSubscriber<Boolean>() {
              @Override
              protected void onNewResultImpl(DataSource<Boolean> dataSource) {
                // Intermediate results are skipped, so only the final answer counts down the
                // latch.
                if (!dataSource.isFinished()) {
                  return;
                }
                result[0] = dataSource.getResult();
                doneSignal.countDown();
              }

              // A failure does not count down the latch, so the caller waits the full three
              // seconds and then gets false.
              @Override
              protected void onFailureImpl(DataSource<Boolean> dataSource) {
              }
            };
    // CallerThreadExecutor runs the callback on whichever thread completes the data source, which
    // can happen before await is reached.
    dataSource.subscribe(subscriber, CallerThreadExecutor.getInstance());
    try {
      // The boolean returned by await is ignored. After a timeout or an interruption, result[0]
      // keeps its default of false.
      doneSignal.await(3, TimeUnit.SECONDS);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }

    return result[0];
  }

  /**
   * Looks in the main disk cache with a key built from the full uri string. Returns null for a
   * null uri or a cache miss. The cast expects a file-backed resource.
   */
  public static File getCachedImageOnDisk(Uri loadUri) {
    File localFile = null;
    if (loadUri != null) {
      BinaryResource resource = Fresco.getImagePipelineFactory().getMainFileCache().getResource(new SimpleCacheKey(loadUri.toString()));
      if (resource != null) {
        localFile = ((FileBinaryResource) resource).getFile();
      }
    }
    return localFile;
  }

  /**
   * Clears only the pipeline's disk caches, not its memory caches.
   */
  public static void clearDiskCaches() {
    ImagePipeline imagePipeline = Fresco.getImagePipeline();
    imagePipeline.clearDiskCaches();
  }

  /**
   * Clears both the memory and the disk caches of the pipeline.
   */
  public static void clearCaches() {
    ImagePipeline imagePipeline = Fresco.getImagePipeline();
    imagePipeline.clearCaches();
  }

  /**
   * Only the first call configures Fresco. The small-image disk cache is placed in fresco-cache
   * under getResourceManagerCacheDir. Its no-op trimmable registry means disk-trim events never
   * shrink it. Downsampling lets resize options reduce the size at decode time.
   */
  public static void initFrescoLib(Context context) {
    if (hasFrescoInit) {
      Logger.d("FrescoUtils", "Fresco already init");
      return;
    }

    DiskCacheConfig ResourceManagerDiskCacheConfig = DiskCacheConfig.newBuilder(context)
            .setBaseDirectoryPath(getResourceManagerCacheDir(context))
            .setBaseDirectoryName(RESOURCE_MANAGER_IMAGE_PIPELINE_CACHE_DIR)
            .setDiskTrimmableRegistry(NoOpDiskTrimmableRegistry.getInstance())
            .build();

    ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

    ImagePipelineConfig.Builder
            frescoBuilder = ImagePipelineConfig.newBuilder(context.getApplicationContext())
            .setSmallImageDiskCacheConfig(ResourceManagerDiskCacheConfig)
            .setMemoryTrimmableRegistry(FrescoMemoryTrimmableRegistry.getInstance())
            .setBitmapMemoryCacheParamsSupplier(new FrescoMemoryCacheParamsSupplier(activityManager))
            .setDownsampleEnabled(true);

    ImagePipelineConfig config = frescoBuilder.build();

    // The flag is set only after initialize returns, so if initialize throws, a later call tries
    // again.
    Fresco.initialize(context, config);
    hasFrescoInit = true;
  }

  /**
   * If getExternalCacheDir returns null, java.io.File treats the null parent as absent and yields
   * a relative resource-manager-cache-dir path. The result of mkdirs is not checked.
   */
  static File getResourceManagerCacheDir(Context context) {
    File cacheDir = new File(context.getApplicationContext().getExternalCacheDir(), RESOURCE_MANAGER_CACHE_DIR);
    if (!cacheDir.exists()) {
      cacheDir.mkdirs();
    }
    return cacheDir;
  }

  /**
   * Uses 2% of the volume's total size, not its free space, and clamps it. A 64 GB volume gives
   * 1.28 GB, which is clamped to 100 MiB. A 200 MB volume gives 4 MB, which is raised to 10 MiB.
   * If StatFs throws IllegalArgumentException, the size stays at the 10 MiB minimum.
   */
  static long calculateDiskCacheSize(File dir) {
    long size = MIN_DISK_CACHE_SIZE;

    try {
      StatFs statFs = new StatFs(dir.getAbsolutePath());
      long available = ((long) statFs.getBlockCount()) * statFs.getBlockSize();
      // Target 2% of the total space.
      size = available / 50;
    } catch (IllegalArgumentException ignored) {
    }
    // Bound inside min/max size for disk cache.
    return Math.max(Math.min(size, MAX_DISK_CACHE_SIZE), MIN_DISK_CACHE_SIZE);
  }

  /**
   * A null image yields an empty array. A non-empty url_list yields one plain request per item, in
   * list order. Otherwise a single request is made from url, or from local_uri when url is empty.
   */
  public static ImageRequest[] createImageRequests(Image image) {
    if (image == null) {
      return new ImageRequest[0];
    }
    ImageRequest[] requests;
    if (image.url_list != null && !image.url_list.isEmpty()) {

      requests = new ImageRequest[image.url_list.size()];
      // Items are read from a copy of url_list, and the array is sized from the original list
      // before the copy is made.
      List<Image.UrlItem> urlItemsCopy = new ArrayList<Image.UrlItem>();
      urlItemsCopy.addAll(image.url_list);

      for (int i = 0; i < urlItemsCopy.size(); i++) {
        requests[i] = ImageRequest.fromUri(urlItemsCopy.get(i).url);
      }
    } else {
      requests = new ImageRequest[1];
      requests[0] = ImageRequest.fromUri(TextUtils.isEmpty(image.url) ? image.local_uri : image.url);
    }

    return requests;
  }

  /**
   * Unlike the overload without a size, these requests always carry auto-rotation, and resize
   * options when width and height are both positive.
   */
  public static ImageRequest[] createImageRequests(Image image, int width, int height) {
    // The layout of the result matches the overload without a size: an empty array, one request
    // per url_list item, or a single fallback request.
    if (image == null) {
      return new ImageRequest[0];
    }

    ImageRequest[] requests;

    if (image.url_list != null && !image.url_list.isEmpty()) {
      requests = new ImageRequest[image.url_list.size()];
      List<Image.UrlItem> urlItemsCopy = new ArrayList<Image.UrlItem>();
      urlItemsCopy.addAll(image.url_list);

      for (int i = 0; i < urlItemsCopy.size(); i++) {
        ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(urlItemsCopy.get(i).url))
                .setAutoRotateEnabled(true);
        if (width > 0 && height > 0) {
          imageRequestBuilder.setResizeOptions(new ResizeOptions(width, height));
        }
        requests[i] = imageRequestBuilder.build();
      }
    } else {
      // As in the other overload, url takes precedence and local_uri is used only when url is null
      // or empty.
      Uri uri = Uri.parse(TextUtils.isEmpty(image.url) ? image.local_uri : image.url);
      ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder.newBuilderWithSource(uri)
              .setAutoRotateEnabled(true);
      if (width > 0 && height > 0) {
        imageRequestBuilder.setResizeOptions(new ResizeOptions(width, height));
      }
      requests = new ImageRequest[]{imageRequestBuilder.build()};
    }

    return requests;

  }
}
