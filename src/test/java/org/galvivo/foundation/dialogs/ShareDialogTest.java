/*
 * Tests ShareDialog under Robolectric. Text and file shares go through a chooser, and the
 * chooser's result code comes back to Unity as a share result. Image data and bitmaps are written
 * to shared storage as shared.png, shared, and deleted once the chooser answers. The class also
 * covers storage permission requests, gallery saves under Pictures that report only after the
 * media scan, and direct Instagram shares. Before each test, setUp starts UnityHost, registers the
 * file provider authority that PROVIDER is built from, and clears Scanner.path. The Scanner shadow
 * captures each scan request so the test can complete the scan itself.
 */
package org.galvivo.foundation.dialogs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import org.galvivo.foundation.Foundation;
import org.galvivo.foundation.UnityHost;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShareDialogTest.Scanner.class)
public class ShareDialogTest {
    /**
     * Shared content URIs are expected as this prefix plus "shared/" for shared storage, or
     * "files/" for the app's files directory, as in files/clip.mp4.
     */
    private static final String PROVIDER = "content://org.galvivo.foundation.foundation.fileprovider/";
    private static final String READ = "android.permission.READ_EXTERNAL_STORAGE";
    private static final String WRITE = "android.permission.WRITE_EXTERNAL_STORAGE";
    /**
     * The bytes are only compared, byte for byte, against copies; they are never read as an image.
     */
    private static final byte[] DATA = {1, 2, 3};

    private Activity activity;
    private ShadowActivity shadowActivity;
    /**
     * This is where image shares are expected to write their file. The tests check that it exists
     * while the chooser is open and is gone after it answers.
     */
    private File sharedPng;

    /**
     * Keeps the media scanner's last request, whose listener Robolectric's own shadow never calls.
     */
    @Implements(MediaScannerConnection.class)
    public static class Scanner {
        /**
         * The fields are static because the shadowed scanFile is static. They outlive a test,
         * which is why setUp clears path: a test can then tell that no scan was requested.
         */
        static String path;
        static MediaScannerConnection.OnScanCompletedListener listener;

        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes, MediaScannerConnection.OnScanCompletedListener callback) {
            // Only the first path is kept; each save in these tests scans a single file.
            path = paths[0];
            listener = callback;
        }
    }

    @Before
    public void setUp() throws Exception {
        activity = UnityHost.start();
        shadowActivity = shadowOf(activity);
        // This authority must match the one inside PROVIDER, or every stream URI check fails.
        Foundation.setSharedFileProviderAuthorities("org.galvivo.foundation.foundation.fileprovider");
        sharedPng = new File(Foundation.getSharedStorage(), "shared.png");
        Scanner.path = null;
    }

    private Bitmap bitmap() {
        // A small blank bitmap; its encoded file is only checked to be non-empty.
        return Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
    }

    private File file(String name) throws Exception {
        // Writes DATA to the app's files directory, which the provider exposes under "files/".
        return Files.write(new File(activity.getFilesDir(), name).toPath(), DATA).toFile();
    }

    /**
     * The intent inside the chooser that was started last; the chooser then returns resultCode.
     */
    private Intent chooserReturns(int resultCode) {
        // Taking the next started-for-result activity also removes it. Each call therefore checks
        // one share, and a later null means no chooser was started.
        Intent chooser = shadowActivity.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        // Feeding the chooser's result back is what makes ShareDialog report to Unity: RESULT_OK
        // is expected to become SHARE_DIALOG_RESULT_OK, and RESULT_CANCELED to become
        // SHARE_DIALOG_RESULT_CANCELLED.
        shadowActivity.receiveResult(chooser, resultCode, null);
        return shared;
    }

    private static String stream(Intent intent) {
        Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        // Null when the intent carries no stream, as for a text-only share.
        return uri == null ? null : uri.toString();
    }

    /**
     * The user answers the storage permissions request with the given result for both.
     */
    private void answerStoragePermissions(int result) {
        // In Android, 0 is PackageManager.PERMISSION_GRANTED and -1 is PERMISSION_DENIED.
        UnityHost.answerPermissions(new String[]{READ, WRITE}, new int[]{result, result});
    }

    @Test
    public void textSharesHandTheChoosersResultToUnity() throws Exception {
        ShareDialog.shareText("Share with", "Hello", UnityHost::deliver);
        Intent shared = chooserReturns(Activity.RESULT_OK);
        assertEquals("Hello", shared.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("text/plain", shared.getType());
        assertNull(stream(shared));
        assertEquals(ShareDialog.SHARE_DIALOG_RESULT_OK, UnityHost.take());

        ShareDialog.shareText("Share with", "Hello", UnityHost::deliver);
        chooserReturns(Activity.RESULT_CANCELED);
        assertEquals(ShareDialog.SHARE_DIALOG_RESULT_CANCELLED, UnityHost.take());
    }

    @Test
    public void sharedImagesGoThroughSharedStorageAndAreRemovedAfter() throws Exception {
        ShareDialog.shareTextAndImageData("Share with", "Look", DATA, UnityHost::deliver);
        // The image is already on disk before the chooser answers; after the answer, OK or
        // cancelled, the file is expected to be gone.
        assertArrayEquals(DATA, Files.readAllBytes(sharedPng.toPath()));
        Intent shared = chooserReturns(Activity.RESULT_OK);
        assertEquals("Look", shared.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("image/png", shared.getType());
        assertEquals(PROVIDER + "shared/shared.png", stream(shared));
        // The read-grant flag is what lets the receiving app open the content URI.
        assertTrue((shared.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals(ShareDialog.SHARE_DIALOG_RESULT_OK, UnityHost.take());
        assertFalse(sharedPng.exists());

        ShareDialog.shareTextAndBitmap("Share with", "Look", bitmap(), UnityHost::deliver);
        // A bitmap is compressed before writing, so only a non-zero length is checked, not its
        // bytes.
        assertTrue(sharedPng.length() > 0);
        assertEquals(PROVIDER + "shared/shared.png", stream(chooserReturns(Activity.RESULT_CANCELED)));
        assertEquals(ShareDialog.SHARE_DIALOG_RESULT_CANCELLED, UnityHost.take());
        assertFalse(sharedPng.exists());
    }

    @Test
    public void theCallersFileIsSharedWithItsTypeAndKept() throws Exception {
        File clip = file("clip.mp4");
        ShareDialog.shareTextAndFileAtPath("Share with", "Watch", clip.getPath(), "video/mp4", UnityHost::deliver);
        Intent shared = chooserReturns(Activity.RESULT_OK);
        assertEquals("video/mp4", shared.getType());
        assertEquals(PROVIDER + "files/clip.mp4", stream(shared));
        assertEquals(ShareDialog.SHARE_DIALOG_RESULT_OK, UnityHost.take());
        // Unlike shared.png, a file the caller owns is shared in place and survives the share.
        assertTrue(clip.exists());

        ShareDialog.shareTextAndFileAtPath("Share with", "Watch", clip.getPath(), null, UnityHost::deliver);
        assertEquals("*/*", chooserReturns(Activity.RESULT_OK).getType());
    }

    @Test
    public void sharesFailWithoutTextOrFileAndFallBackToTextWithoutImage() throws Exception {
        ShareDialog.shareText("Share with", null, UnityHost::deliver);
        // Null text fails at once through the callback.
        assertEquals(ShareDialog.SHARE_DIALOG_RESULT_FAILED, UnityHost.take());
        ShareDialog.shareTextAndFileAtPath("Share with", "Watch", new File(activity.getFilesDir(), "missing.mp4").getPath(), null, UnityHost::deliver);
        assertEquals(ShareDialog.SHARE_DIALOG_RESULT_FAILED, UnityHost.take());
        // Neither failed share started a chooser.
        assertNull(shadowActivity.getNextStartedActivityForResult());

        // Empty image data does not fail. The share falls back to plain text with no stream.
        ShareDialog.shareTextAndImageData("Share with", "Look", new byte[0], UnityHost::deliver);
        Intent shared = chooserReturns(Activity.RESULT_OK);
        assertEquals("text/plain", shared.getType());
        assertNull(stream(shared));
    }

    @Test
    public void storagePermissionsAreRequestedUnlessHeld() throws Exception {
        // No storage permission has been granted yet in this test.
        assertFalse(ShareDialog.checkPermissions());
        ShareDialog.requestPermissions(UnityHost::deliver);
        answerStoragePermissions(0);
        // A granted answer is expected to deliver 1 and a denied answer 2.
        assertEquals(1, UnityHost.take());
        ShareDialog.requestPermissions(UnityHost::deliver);
        answerStoragePermissions(-1);
        assertEquals(2, UnityHost.take());

        shadowOf(activity.getApplication()).grantPermissions(READ, WRITE);
        assertTrue(ShareDialog.checkPermissions());
        ShareDialog.requestPermissions(UnityHost::deliver);
        // Once both permissions are held, the request answers 1 straight away and starts nothing.
        assertEquals(1, UnityHost.take());
        assertNull(shadowActivity.getNextStartedActivityForResult());
    }

    @Test
    public void gallerySavesGoToPicturesAndAnswerWhenScanned() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(READ, WRITE);
        File game = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Game");
        // The result code and path are joined into one string so take can check both. A failure is
        // expected with an empty path, giving for example FAILED followed by one trailing space.
        GalleryCallback callback = (resultCode, path) -> UnityHost.deliver(resultCode + " " + path);

        ShareDialog.saveBitmapToGallery(bitmap(), "Game", "shot.png", callback);
        assertEquals(new File(game, "shot.png").getPath(), Scanner.path);
        assertTrue(new File(Scanner.path).length() > 0);
        // The test completes the scan itself; a non-null URI is expected to yield OK with the
        // saved path.
        Scanner.listener.onScanCompleted(Scanner.path, Uri.parse("content://media/external/images/media/7"));
        assertEquals(ShareDialog.SHARE_DIALOG_RESULT_OK + " " + Scanner.path, UnityHost.take());

        ShareDialog.saveImageDataToGallery(DATA, "Game", null, callback);
        // With no file name given, a generated name of the form img_….png is used. The path is
        // passed as the assertion message so a mismatch shows the actual name.
        assertTrue(Scanner.path, new File(Scanner.path).getName().matches("img_.*\\.png"));
        assertArrayEquals(DATA, Files.readAllBytes(new File(Scanner.path).toPath()));
        Scanner.listener.onScanCompleted(Scanner.path, null);
        // A scan that returns a null URI reports FAILED with an empty path.
        assertEquals(ShareDialog.SHARE_DIALOG_RESULT_FAILED + " ", UnityHost.take());

        ShareDialog.saveImageFileToGallery(file("photo.jpg").getPath(), "Game", callback);
        // Copied files keep the source's extension: images get the prefix img_ and videos mov_,
        // both in the Game folder under Pictures.
        assertTrue(Scanner.path, new File(Scanner.path).getName().matches("img_.*\\.jpg"));
        assertArrayEquals(DATA, Files.readAllBytes(new File(Scanner.path).toPath()));

        ShareDialog.saveVideoFileToGallery(file("clip.mp4").getPath(), "Game", callback);
        assertTrue(Scanner.path, new File(Scanner.path).getName().matches("mov_.*\\.mp4"));
        assertEquals(game, new File(Scanner.path).getParentFile());
        assertArrayEquals(DATA, Files.readAllBytes(new File(Scanner.path).toPath()));

        // Names without an extension are copied without one.
        ShareDialog.saveImageFileToGallery(file("photo").getPath(), "Game", callback);
        // Only digits follow the prefix, and no extension is added when the source has none.
        assertTrue(Scanner.path, new File(Scanner.path).getName().matches("img_\\d+"));
        ShareDialog.saveVideoFileToGallery(file("clip").getPath(), "Game", callback);
        assertTrue(Scanner.path, new File(Scanner.path).getName().matches("mov_\\d+"));
        assertArrayEquals(DATA, Files.readAllBytes(new File(Scanner.path).toPath()));

        ShareDialog.saveVideoFileToGallery(new File(activity.getFilesDir(), "missing.mp4").getPath(), "Game", callback);
        // A missing source file reports FAILED through the callback with an empty path.
        assertEquals(ShareDialog.SHARE_DIALOG_RESULT_FAILED + " ", UnityHost.take());
    }

    @Test
    public void galleryWritesNothingWhenPermissionsAreDenied() throws Exception {
        ShareDialog.saveImageDataToGallery(DATA, "Denied", "shot.png", (resultCode, path) -> UnityHost.deliver(resultCode + " " + path));
        answerStoragePermissions(-1);
        // With the request denied, the callback gets PERMISSION_DENIED. No file is written, no
        // scan is requested and the folder is not created.
        assertEquals(ShareDialog.SHARE_DIALOG_RESULT_PERMISSION_DENIED + " ", UnityHost.take());
        assertNull(Scanner.path);
        assertFalse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Denied").exists());
    }

    @Test
    public void instagramGetsTheFileOnlyWhenInstalled() throws Exception {
        File photo = file("photo.jpg");
        // Before the activity below is registered, the package manager resolves no Instagram
        // activity, so both calls return false.
        assertFalse(ShareDialog.canShareToInstagram());
        assertFalse(ShareDialog.shareImageFileToInstagram(photo.getPath()));

        ComponentName instagram = new ComponentName("com.instagram.android", "com.instagram.share.ShareActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("*/*");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(instagram);
        // Registering an activity with a SEND filter for any data type is enough for
        // canShareToInstagram to find it.
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(instagram, filter);
        assertTrue(ShareDialog.canShareToInstagram());

        assertTrue(ShareDialog.shareImageFileToInstagram(photo.getPath()));
        Intent started = shadowActivity.getNextStartedActivity();
        assertEquals(instagram, started.getComponent());
        assertEquals("image/*", started.getType());
        assertEquals(PROVIDER + "files/photo.jpg", stream(started));

        assertTrue(ShareDialog.shareVideoFileToInstagram(file("clip.mp4").getPath()));
        assertEquals("video/*", shadowActivity.getNextStartedActivity().getType());
        assertTrue(ShareDialog.shareImageDataToInstagram(DATA));
        // Image data and bitmaps reach Instagram through the same shared/shared.png as chooser
        // shares.
        assertEquals(PROVIDER + "shared/shared.png", stream(shadowActivity.getNextStartedActivity()));
        assertTrue(ShareDialog.shareBitmapToInstagram(bitmap()));
        assertEquals(PROVIDER + "shared/shared.png", stream(shadowActivity.getNextStartedActivity()));

        assertFalse(ShareDialog.shareImageFileToInstagram(null));
        assertFalse(ShareDialog.shareBitmapToInstagram(null));
        assertFalse(ShareDialog.shareImageDataToInstagram(null));
        assertFalse(ShareDialog.shareVideoFileToInstagram(new File(activity.getFilesDir(), "missing.mp4").getPath()));
        // Null inputs and missing files return false and start no activity.
        assertNull(shadowActivity.getNextStartedActivity());
    }
}
