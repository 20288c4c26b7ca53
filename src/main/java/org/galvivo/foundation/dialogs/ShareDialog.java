package org.galvivo.foundation.dialogs;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.List;

import org.galvivo.foundation.Foundation;
import org.galvivo.foundation.RequestPermissionsHandler;
import org.galvivo.foundation.UnityThreadHandler;
import org.galvivo.foundation.callbacks.AndroidCallbackProxy1;

/**
 * Utility class to share text and/or image using Android share dialog/chooser,
 * save media to the gallery and share media to Instagram.
 * Share and gallery callbacks are called on the Unity thread.
 */
public final class ShareDialog {
	
	/** Share action dialog returned with OK. */
	public static final int SHARE_DIALOG_RESULT_OK = 1;
	
	/** User pressed back button in a chooser dialog or cancelled it in different way. */
	public static final int SHARE_DIALOG_RESULT_CANCELLED = 2;
	
	/** Share operation failed. */
	public static final int SHARE_DIALOG_RESULT_FAILED = 3;
	
	/** Share intent resolved to 0 intents and nothing is launched. */
	public static final int SHARE_DIALOG_RESULT_NOT_SUPPORTED = 100;
	
	/** Share requested with all data set to null/empty, so nothing was sent. */
	public static final int SHARE_DIALOG_RESULT_EMPTY_REQUEST = 101;
	
	/** Result code for file save to gallery when application does not have permissions. */
	public static final int SHARE_DIALOG_RESULT_UNAUTHORIZED = 102;
	
	/** Result code for file save to gallery when permissions were denied. */
	public static final int SHARE_DIALOG_RESULT_PERMISSION_DENIED = 103;
	
	/** Undefined share result. */
	public static final int SHARE_DIALOG_RESULT_UNDEFINED = 0;
	
	/**
	 * Private constructor to remove possible instantiation.
	 */
	private ShareDialog() {}
	
	/**
	 * Write raw image bytes file to specified location.
	 * Used internally to create data files for sharing.
	 */
	private static boolean writeBytesToFile(@NonNull byte[] data, @NonNull File file) {
		// The stream is closed whether or not the write succeeds.
		try (FileOutputStream outputStream = new FileOutputStream(file)) {
			outputStream.write(data);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Write bitmap into file at given location as PNG with maximum quality (unchanged).
	 * Used internally to create image files for sharing.
	 */
	private static boolean writeBitmapToFile(@NonNull Bitmap bitmap, @NonNull File file) {
		try (FileOutputStream outputStream = new FileOutputStream(file)) {
			// PNG is lossless, so quality 100 has no effect on the pixels written.
			return bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Start android share dialog/chooser with given arguments.
	 * The result is delivered to the callback by the registered share dialog listener.
	 */
	private static void startShareChooser(@Nullable String title, @Nullable String description, @Nullable File shareFile, @NonNull String mimeType, boolean cleanupNeeded, @Nullable AndroidCallbackProxy1<Integer> callback) {
		// create intent
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.setTypeAndNormalize(mimeType);
		
		// add text
		if (description != null) {
			intent.putExtra(Intent.EXTRA_TEXT, description);
		}
		
		// attach file as stream
		if (shareFile != null) {
			// The receiving app needs read access to the content URI, or it cannot open the
			// attached file.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			Uri uri = Foundation.getUriForSharedFile(shareFile);
			intent.putExtra(Intent.EXTRA_STREAM, uri);
		}
		
		// generate request code for the intent
		int requestCode = Foundation.getNextRequestCode();
		
		// listen to result of Android main activity
		Foundation.addActivityLifecycleListener(new ShareDialogListener(requestCode, shareFile, cleanupNeeded, callback));
		
		// show Android share intent chooser
		Foundation.startActivityForResult(Intent.createChooser(intent, title), requestCode);
	}
	
	/**
	 * Simply share given text without image/files using dialog.
	 * @param dialogTitle Title of share chooser dialog.
	 * @param shareText Text to share.
	 * @param callback Callback called when user shared with some application or cancelled dialog.
	 */
	public static void shareText(@Nullable String dialogTitle, @Nullable String shareText, @Nullable AndroidCallbackProxy1<Integer> callback) {
		// Null text fails at once instead of opening an empty chooser; the callback still runs on
		// the Unity thread.
		if (shareText == null) {
			UnityThreadHandler.post(callback, SHARE_DIALOG_RESULT_FAILED);
			return;
		}
		// cleanupNeeded is passed true even though no file is attached.
		startShareChooser(dialogTitle, shareText, null, "text/plain", true, callback);
	}
	
	/**
	 * Share given text and optional raw image data to another application using dialog.
	 * Callback is called from Unity thread when completed or cancelled by dialog.
	 * @param dialogTitle Title of share chooser dialog.
	 * @param shareText Text to share.
	 * @param imageData Raw image bytes to convert to image file and share with text (ignored if null/empty).
	 * @param callback Callback called when user shared with some application or cancelled dialog.
	 */
	public static void shareTextAndImageData(@Nullable String dialogTitle, @Nullable String shareText, @Nullable byte[] imageData, @Nullable AndroidCallbackProxy1<Integer> callback) {
		// if image data null - simply share text
		if (imageData == null || imageData.length == 0) {
			shareText(dialogTitle, shareText, callback);
			return;
		}
		
		// file to share
		File file = new File(Foundation.getSharedStorage(), "shared.png");
		
		// write bytes to file
		if (writeBytesToFile(imageData, file)) {
			// cleanupNeeded is true because the file was created here; the listener may remove it
			// after the chooser returns.
			startShareChooser(dialogTitle, shareText, file, "image/png", true, callback);
		} else {
			UnityThreadHandler.post(callback, SHARE_DIALOG_RESULT_FAILED);
		}
	}
	
	/**
	 * Share given text and optional Android bitmap object to another application using dialog.
	 * Callback is called from Unity thread when completed or cancelled by dialog.
	 * @param dialogTitle Title of share chooser dialog.
	 * @param shareText Text to share.
	 * @param bitmap Bitmap to convert to PNG file and attach (ignored if null).
	 * @param callback Callback called when user shared with some application or cancelled dialog.
	 */
	public static void shareTextAndBitmap(@Nullable String dialogTitle, @Nullable String shareText, @Nullable Bitmap bitmap, @Nullable AndroidCallbackProxy1<Integer> callback) {
		// if null bitmap, simply share text
		if (bitmap == null) {
			shareText(dialogTitle, shareText, callback);
			return;
		}
		
		// file to share
		File file = new File(Foundation.getSharedStorage(), "shared.png");
		
		// write bitmap to file
		if (writeBitmapToFile(bitmap, file)) {
			startShareChooser(dialogTitle, shareText, file, "image/png", true, callback);
		} else {
			UnityThreadHandler.post(callback, SHARE_DIALOG_RESULT_FAILED);
		}
	}
	
	/**
	 * Share given text and optional file at given path to another application using Android native dialog.
	 * Callback is called from Unity thread when completed or cancelled by dialog.
	 * @param dialogTitle Title of share chooser dialog.
	 * @param shareText Text to share.
	 * @param filePath File to include into share.
	 * @param mimeType MIME type expected to be shared.
	 * @param callback Callback called when user picked some application to share media with or cancelled dialog.
	 */
	public static void shareTextAndFileAtPath(@Nullable String dialogTitle, @Nullable String shareText, @Nullable String filePath, @Nullable String mimeType, @Nullable AndroidCallbackProxy1<Integer> callback) {
		// no file - simply share text
		if (filePath == null || filePath.isEmpty()) {
			shareText(dialogTitle, shareText, callback);
			return;
		}
		
		// use default mime if null
		String type = mimeType == null ? "*/*" : mimeType;
		
		// create file from path
		File file = new File(filePath);
		// A missing file fails through the callback instead of sharing a dangling URI.
		if (file.exists()) {
			// cleanupNeeded is false because the caller owns this file and it must not be removed
			// after sharing.
			startShareChooser(dialogTitle, shareText, file, type, false, callback);
		} else {
			UnityThreadHandler.post(callback, SHARE_DIALOG_RESULT_FAILED);
		}
	}
	
	/**
	 * Check if application has permissions to read/write external storage.
	 */
	public static boolean checkPermissions() {
		return Foundation.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
				&& Foundation.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
	}
	
	/**
	 * Request storage permissions. Callback is called on the Unity thread and receives
	 * 1 if permissions are granted, 0 or 2 otherwise.
	 */
	public static void requestPermissions(@Nullable final AndroidCallbackProxy1<Integer> proxy) {
		ensureStoragePermissions(new GalleryPermissionsCallback() {
			
			@Override
			public void onComplete(int result) {
				UnityThreadHandler.post(proxy, result);
			}
		});
	}
	
	/**
	 * Check android application permissions for file read/write access used to save application resources to user gallery.
	 * Automatically request for permissions if permissions are not available.
	 * Callback receives 1 if granted, 0 or 2 otherwise.
	 */
	private static void ensureStoragePermissions(@Nullable final GalleryPermissionsCallback permissionsCallback) {
		// check read/write file permissions
		if (checkPermissions()) {
			// Permissions already held complete with 1 at once, on the calling thread, without a
			// request.
			if (permissionsCallback != null) {
				permissionsCallback.onComplete(Foundation.PERMISSION_STATE_GRANTED);
			}
			return;
		}

		// request all of them
		String[] perms = new String[]{
				Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE
		};
		
		// ask for permissions
		Foundation.requestPermissions(perms, new RequestPermissionsHandler() {
			@Override
			public void onComplete(String[] permissions, int[] results, int[] permissionsStatus) {
				// assume all granted until a status says otherwise; a denial ends the check
				int permResult = Foundation.PERMISSION_STATE_GRANTED;
				// Denied wins over unauthorized and stops the loop; unauthorized keeps scanning in
				// case a later entry is denied. Example: statuses {0, 2} give 2, {0, 1} give 0.
				for (int i = 0; i < permissions.length; i++) {
					if (permissionsStatus[i] == Foundation.PERMISSION_STATE_UNAUTHORIZED) {
						permResult = Foundation.PERMISSION_STATE_UNAUTHORIZED;
					} else if (permissionsStatus[i] == Foundation.PERMISSION_STATE_DENIED) {
						permResult = Foundation.PERMISSION_STATE_DENIED;
						break;
					}
				}
				if (permissionsCallback != null) {
					permissionsCallback.onComplete(permResult);
				}
			}
		});
	}
	
	/**
	 * Get public directory of given type with optional subdirectory, creating it if needed.
	 */
	@NonNull
	private static File getOrCreatePublicDirectory(@NonNull String publicDirectoryType, @Nullable String subDirectory) {
		// get base directory
		File directory = Environment.getExternalStoragePublicDirectory(publicDirectoryType);
		
		// append subdirectory
		if (subDirectory != null && !subDirectory.isEmpty()) {
			directory = new File(directory, subDirectory);
		}
		
		// create directory and parents
		//noinspection ResultOfMethodCallIgnored
		directory.mkdirs();
		
		return directory;
	}
	
	/**
	 * Get file to write at designated directory, create new file with given `prefix` and `suffix`
	 * if there is no filename provided.
	 */
	@Nullable
	private static File createShareFile(@Nullable String filename, @NonNull String prefix, @NonNull String suffix, @NonNull File directory) {
		File file;
		// A null or empty name makes a unique temp-style file; a given name is used as is and
		// overwrites any file of that name.
		if (filename == null || filename.isEmpty()) {
			try {
				file = File.createTempFile(prefix, suffix, directory);
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		} else {
			file = new File(directory, filename);
		}
		return file;
	}
	
	/**
	 * Copy given file to destination.
	 * Returns `true` on success and `false` otherwise.
	 */
	private static boolean copyFile(File from, File dest) {
		FileInputStream inputStream = null;
		FileOutputStream outputStream = null;
		boolean success = true;
		
		// open streams for both files
		try {
			inputStream = new FileInputStream(from);
			outputStream = new FileOutputStream(dest);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			success = false;
		}
		
		// if both streams didn't fail - transfer bytes
		if (success) {
			try {
				FileChannel srcChannel = inputStream.getChannel();
				FileChannel dstChannel = outputStream.getChannel();
				// transferTo may copy fewer bytes than asked, so it is called until nothing is left.
				long position = 0, count;
				while ((count = srcChannel.transferTo(position, srcChannel.size() - position, dstChannel)) > 0) position += count;
			} catch (IOException e) {
				e.printStackTrace();
				success = false;
			}
		}
		
		// close streams, don't let this throw
		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (IOException ignored) {}
		}
		if (outputStream != null) {
			try {
				outputStream.close();
			} catch (IOException e) {
				// A failed close of the output counts as failure because buffered data may not be
				// written; a failed input close is ignored.
				success = false;
			}
		}
		return success;
	}
	
	/**
	 * Post gallery result to unity thread.
	 */
	private static void postGalleryResult(@Nullable final GalleryCallback galleryCallback, final int resultCode, @Nullable final String path) {
		if (galleryCallback != null) {
			UnityThreadHandler.post(new Runnable() {
				@Override
				public void run() {
					// A null path is turned into an empty string so the callback never receives
					// null.
					galleryCallback.onComplete(resultCode, (path == null) ? "" : path);
				}
			});
		}
	}

	/**
	 * Scan the given file using Android file scanner service (updates Gallery and other media players with given file).
	 * Callback is called on the Unity thread with save result and saved file path.
	 */
	private static void scanFileAndNotify(@Nullable File file, @Nullable final GalleryCallback callback) {
		if (file != null) {
			// call Android file scanner service
			MediaScannerConnection.scanFile(Foundation.getApplicationContext(), new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
				@Override
				public void onScanCompleted(String path, Uri uri) {
					// if uri is not null - file was added to media store
					if (uri != null) {
						postGalleryResult(callback, SHARE_DIALOG_RESULT_OK, path);
					} else {
						postGalleryResult(callback, SHARE_DIALOG_RESULT_FAILED, null);
					}
				}
			});
		} else {
			// A null file is reported as an empty request, not as a failure.
			postGalleryResult(callback, SHARE_DIALOG_RESULT_EMPTY_REQUEST, null);
		}
	}

	/**
	 * Save given bitmap to Android public pictures folder to make it available in gallery app.
	 */
	public static void saveBitmapToGallery(@NonNull final Bitmap bitmap, @Nullable final String subDirectory, @Nullable final String fileName, @Nullable final GalleryCallback callback) {
		ensureStoragePermissions(new GalleryPermissionsCallback() {
			@Override
			public void onComplete(int result) {
				if (result == Foundation.PERMISSION_STATE_GRANTED) {
					saveBitmapToGalleryFile(bitmap, subDirectory, fileName, callback);
				} else {
					// map permission result to share result code
					int resultCode = (result == Foundation.PERMISSION_STATE_UNAUTHORIZED) ? SHARE_DIALOG_RESULT_UNAUTHORIZED : SHARE_DIALOG_RESULT_PERMISSION_DENIED;
					postGalleryResult(callback, resultCode, null);
				}
			}
		});
	}
	
	/**
	 * Save bitmap data into Android file storage as PNG file with max quality, update media store
	 * so new file will be visible in photo gallery.
	 */
	private static void saveBitmapToGalleryFile(@NonNull Bitmap bitmap, @Nullable String subDirectory, @Nullable String fileName, @Nullable GalleryCallback galleryCallback) {
		// get `Pictures` directory
		File picturesDirectory = getOrCreatePublicDirectory(Environment.DIRECTORY_PICTURES, subDirectory);
		
		// create new file for saving
		File file = createShareFile(fileName, "img_", ".png", picturesDirectory);
		if (file != null) {
			// and write bitmap into that file
			if (writeBitmapToFile(bitmap, file)) {
				// update gallery (scan file)
				scanFileAndNotify(file, galleryCallback);
				return;
			}
		}
		
		// fail if failed to save bitmap
		postGalleryResult(galleryCallback, SHARE_DIALOG_RESULT_FAILED, null);
	}

	/**
	 * Save image data into Android public pictures folder, update media store
	 * so new file will be visible in photo gallery.
	 */
	public static void saveImageDataToGallery(@NonNull final byte[] data, @Nullable final String subDirectory, @Nullable final String fileName, @Nullable final GalleryCallback callback) {
		ensureStoragePermissions(new GalleryPermissionsCallback() {
			@Override
			public void onComplete(int result) {
				if (result == Foundation.PERMISSION_STATE_GRANTED) {
					saveImageBytesToGalleryFile(data, subDirectory, fileName, callback);
				} else {
					// map permission result to share result code
					int resultCode = (result == Foundation.PERMISSION_STATE_UNAUTHORIZED) ? SHARE_DIALOG_RESULT_UNAUTHORIZED : SHARE_DIALOG_RESULT_PERMISSION_DENIED;
					postGalleryResult(callback, resultCode, null);
				}
			}
		});
	}
	
	/**
	 * Save raw image bytes into Android Pictures directory.
	 */
	private static void saveImageBytesToGalleryFile(@NonNull byte[] data, @Nullable String subDirectory, @Nullable String fileName, @Nullable GalleryCallback galleryCallback) {
		// get `Pictures` directory
		File picturesDirectory = getOrCreatePublicDirectory(Environment.DIRECTORY_PICTURES, subDirectory);
		
		// create new file for saving
		File file = createShareFile(fileName, "img_", ".png", picturesDirectory);
		if (file != null) {
			// and write bytes into that file
			if (writeBytesToFile(data, file)) {
				// update gallery (scan file)
				scanFileAndNotify(file, galleryCallback);
				return;
			}
		}
		
		// fail if failed to save data
		postGalleryResult(galleryCallback, SHARE_DIALOG_RESULT_FAILED, null);
	}
	
	/**
	 * Copy given image file to public pictures directory so other apps could access that file.
	 */
	public static void saveImageFileToGallery(@NonNull final String path, @Nullable final String subDirectory, @Nullable final GalleryCallback callback) {
		ensureStoragePermissions(new GalleryPermissionsCallback() {
			@Override
			public void onComplete(int result) {
				if (result == Foundation.PERMISSION_STATE_GRANTED) {
					saveImageFileToGalleryFile(path, subDirectory, callback);
				} else {
					// map permission result to share result code
					int resultCode = (result == Foundation.PERMISSION_STATE_UNAUTHORIZED) ? SHARE_DIALOG_RESULT_UNAUTHORIZED : SHARE_DIALOG_RESULT_PERMISSION_DENIED;
					postGalleryResult(callback, resultCode, null);
				}
			}
		});
	}
	
	/**
	 * Copy image file at given path into Pictures directory and scan it.
	 */
	private static void saveImageFileToGalleryFile(@NonNull String path, @Nullable String subDirectory, @Nullable GalleryCallback galleryCallback) {
		// copy file at path to new location in external storage
		File origin = new File(path);
		if (origin.exists()) {
			// get `Pictures` directory from Android
			File picturesDirectory = getOrCreatePublicDirectory(Environment.DIRECTORY_PICTURES, subDirectory);
			
			// create new file for copying bytes
			String ending = path.lastIndexOf(".") > path.lastIndexOf(File.separator) ? path.substring(path.lastIndexOf(".")) : "";
			File file = createShareFile(null, "img_", ending, picturesDirectory);
			if (file != null) {
				// and copy image into that file
				if (copyFile(origin, file)) {
					// now scan file in gallery and call callback
					scanFileAndNotify(file, galleryCallback);
					return;
				}
			}
			
			// fail if failed to copy image
			postGalleryResult(galleryCallback, SHARE_DIALOG_RESULT_FAILED, null);
		} else {
			// call callback on the Unity thread with failed result
			postGalleryResult(galleryCallback, SHARE_DIALOG_RESULT_FAILED, null);
		}
	}
	
	/**
	 * Save file at given path into photo gallery as video file (in `Pictures` folder).
	 */
	public static void saveVideoFileToGallery(@NonNull final String path, @Nullable final String subDirectory, @Nullable final GalleryCallback callback) {
		ensureStoragePermissions(new GalleryPermissionsCallback() {
			@Override
			public void onComplete(int result) {
				if (result == Foundation.PERMISSION_STATE_GRANTED) {
					saveVideoFileToGalleryFile(path, subDirectory, callback);
				} else {
					// map permission result to share result code
					int resultCode = (result == Foundation.PERMISSION_STATE_UNAUTHORIZED) ? SHARE_DIALOG_RESULT_UNAUTHORIZED : SHARE_DIALOG_RESULT_PERMISSION_DENIED;
					postGalleryResult(callback, resultCode, null);
				}
			}
		});
	}
	
	/**
	 * Copy video file at given path into `Pictures` folder and scan it.
	 */
	private static void saveVideoFileToGalleryFile(@NonNull String path, @Nullable String subDirectory, @Nullable GalleryCallback galleryCallback) {
		// copy file at path to new location in external storage
		File origin = new File(path);
		if (origin.exists()) {
			// get `Pictures` directory from Android
			File picturesDirectory = getOrCreatePublicDirectory(Environment.DIRECTORY_PICTURES, subDirectory);
			
			// create new file for copying bytes to
			File file = createShareFile(null, "mov_", path.lastIndexOf(".") > path.lastIndexOf(File.separator) ? path.substring(path.lastIndexOf(".")) : "", picturesDirectory);
			if (file != null) {
				// and copy video into that file
				if (copyFile(origin, file)) {
					// and update gallery UI
					scanFileAndNotify(file, galleryCallback);
					return;
				}
			}
			
			// fail if failed to copy video
			postGalleryResult(galleryCallback, SHARE_DIALOG_RESULT_FAILED, null);
		} else {
			// call callback on the Unity thread with failed result
			postGalleryResult(galleryCallback, SHARE_DIALOG_RESULT_FAILED, null);
		}
	}
	
	/**
	 * Create Android `Intent` object used to share file to Instagram either using `mimeType` with `file` as
	 * `Intent.EXTRA_STREAM` or simply `mimeType` if `file` is `null`.
	 * Returns `null` if the file does not exist or Instagram can't handle the intent.
	 */
	@Nullable
	private static Intent createInstagramIntent(@Nullable File file, @Nullable String mimeType) {
		// if file is not null and doesn't exist - fail
		if (file != null && !file.exists()) {
			return null;
		}
		
		// create share intent
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType(mimeType == null ? "*/*" : mimeType);
		
		// add file uri if file is not null
		if (file != null) {
			Uri uri = Foundation.getUriForSharedFile(file);
			intent.putExtra(Intent.EXTRA_STREAM, uri);
		}
		
		// set Instagram package to share intent so only Instagram will be available for sharing
		intent.setPackage("com.instagram.android");

		// try to resolve intent in case we have Instagram application installed
		PackageManager manager = Foundation.getApplication().getPackageManager();
		// Only an Instagram package prefix is accepted, so a match from any other package still
		// yields null.
		List<ResolveInfo> infos = manager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo info : infos) {
			// The intent is pinned to the exact resolved activity, so startActivity cannot show a
			// chooser.
			if (info.activityInfo.packageName.startsWith("com.instagram.android")) {
				// target the resolved Instagram activity directly
				intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
				return intent;
			}
		}
		return null;
	}
	
	/**
	 * Check if Instagram is installed and can be used from that application to share content.
	 */
	public static boolean canShareToInstagram() {
		// With no file, only resolvability is checked, so this reports whether Instagram can take
		// any send intent.
		return createInstagramIntent(null, null) != null;
	}
	
	/**
	 * Share given file to instagram application.
	 */
	public static boolean shareFileToInstagram(@NonNull File file, @NonNull String mimeType) {
		// create intent
		Intent intent = createInstagramIntent(file, mimeType);
		if (intent == null) {
			return false;
		}
		
		// finally, start activity
		Foundation.startActivity(intent);
		
		return true;
	}
	
	/**
	 * Share given bitmap as image in post to Instagram app.
	 */
	public static boolean shareBitmapToInstagram(@Nullable Bitmap bitmap) {
		// fail if bitmap is null
		if (bitmap == null) {
			return false;
		}
		
		// try saving bitmap to specific file
		File file = new File(Foundation.getSharedStorage(), "shared.png");
		if (!writeBitmapToFile(bitmap, file)) {
			return false;
		}
		
		// run sharing
		return shareFileToInstagram(file, "image/*");
	}
	
	/**
	 * Share given image data as image in post to Instagram app.
	 */
	public static boolean shareImageDataToInstagram(@Nullable byte[] data) {
		// fail if data is null
		if (data == null) {
			return false;
		}
		
		// try saving data to specific file
		File file = new File(Foundation.getSharedStorage(), "shared.png");
		if (!writeBytesToFile(data, file)) {
			return false;
		}
		
		// run sharing
		return shareFileToInstagram(file, "image/*");
	}
	
	/**
	 * Share given image to instagram app.
	 */
	public static boolean shareImageFileToInstagram(@Nullable String path) {
		// fail if path is null
		if (path == null) {
			return false;
		}
		return shareFileToInstagram(new File(path), "image/*");
	}
	
	/**
	 * Share given video to instagram app.
	 */
	public static boolean shareVideoFileToInstagram(@Nullable String path) {
		// fail if path is null
		if (path == null) {
			return false;
		}
		return shareFileToInstagram(new File(path), "video/*");
	}
}
