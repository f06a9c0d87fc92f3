/*
 * Drives the chat screen's "more" panel, which is inflated from a ViewStub and offers three
 * actions: pick pictures from the album, take a photo, or send a location. Clicks on the album and
 * camera buttons first check the runtime permission. When it is granted they launch the album
 * picker or the camera at once; otherwise they either ask the system for the permission or show a
 * dialog that explains why it is needed. Permission results come back through
 * handlePermissionResult, which resumes the same launch, and getCameraImagePath exposes where the
 * photo was written.
 */
package com.zebra.android.xmpp;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewStub;

import alert.ConfirmDialog;
import app.dialog.DialogBuilder;
import utils.DateUtils;
import common.ScreenUtils;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.zebra.android.R;
import com.zebra.android.ui.LocationActivity;
import com.zebra.android.ui.photo.PhotoAlbumActivity;
import com.zebra.android.util.FileUriHelper;
import com.zebra.android.util.FileUtil;

import java.io.File;

/**
 * 聊天界面“更多”菜单
 *
 */
class ChatMoreMenu implements View.OnClickListener {
	private View imageButton;
	private View blankView;
	private View locationButton;
	private View cameraButton;
	private final View rootView;

	/**
	 * Result codes for the activities this menu launches. They are package-visible and kept apart
	 * from the private permission codes 6003 and 6004, so every callback from this menu can be
	 * told apart.
	 */
	static final int REQUEST_PICK_IMAGE = 6000;
	static final int REQUEST_TAKE_PHOTO = 6001;
	static final int REQUEST_LOCATION = 6002;

	private static final int PERMISSION_ALBUM = 6003;
	private static final int PERMISSION_CAMERA = 6004;

	/** How many pictures one pick from the album sends. */
	private static final int MAX_PICTURES = 9;

	/**
	 * Absolute path of the file handed to the camera through EXTRA_OUTPUT. The camera writes the
	 * photo there and returns no path, so this is set just before each camera launch and stays
	 * null until the first one.
	 */
	private String cameraImagePath = null;

	private ChatActivity activity;

	public ChatMoreMenu(ChatActivity activity, ViewStub viewStub, View.OnClickListener blankClickListener,
                        boolean canSendLocation) {
		this.activity = activity;

		// A ViewStub can be inflated only once, so the panel is built here a single time and every
		// later show, hide or toggle works on this root.
		this.rootView = viewStub.inflate();
		bindViews(blankClickListener, canSendLocation);
	}

	private void bindViews(View.OnClickListener blankClickListener, boolean canSendLocation) {
		// image button
		imageButton = rootView.findViewById(R.id.tv_image);
		imageButton.setOnClickListener(this);

		// location button
		locationButton = rootView.findViewById(R.id.tv_send_location);
		locationButton.setOnClickListener(this);

		// camera button
		cameraButton = rootView.findViewById(R.id.tv_takephoto);
		cameraButton.setOnClickListener(this);

		// blank view
		blankView = rootView.findViewById(R.id.tv_blank);
		// The blank area gets the caller's listener rather than this one, so its clicks never
		// reach onClick below.
		blankView.setOnClickListener(blankClickListener);
	}

	public void hide() {
		rootView.setVisibility(View.GONE);
	}

	public void toggle() {
		// Any state other than VISIBLE, INVISIBLE included, is treated as hidden and made visible.
		if (rootView.getVisibility() == View.VISIBLE) {
			rootView.setVisibility(View.GONE);
		} else {
			rootView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		if (vid == R.id.tv_image) {
			requestAlbumPermission();
		} else if (vid == R.id.tv_takephoto) {
			requestCameraPermission();
		} else if (vid == R.id.tv_send_location) {
			// Location needs no permission check here; the picked location comes back to the
			// activity under REQUEST_LOCATION.
			Intent locationIntent = new Intent(activity, LocationActivity.class);
			activity.startActivityForResult(locationIntent, REQUEST_LOCATION);
		}
	}

	public void show() {
		rootView.setVisibility(View.VISIBLE);
	}

	/**
	 * Returns true when the request code is one of this menu's two permission codes and false
	 * otherwise, so other codes can be handled elsewhere. It also returns false when the camera
	 * permission is granted but no image file could be created. A null or empty result array does
	 * nothing and still returns true. Only the first result is read because each request asks for
	 * a single permission.
	 */
	public boolean handlePermissionResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == PERMISSION_ALBUM) {
			if (grantResults != null && grantResults.length > 0) {
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					openAlbum();
				} else {
					ScreenUtils.showToast(activity, R.string.allow_to_accessalbum);
				}
			}
		} else if (requestCode == PERMISSION_CAMERA) {
			if (grantResults != null && grantResults.length > 0) {
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// Same launch as the granted branch of requestCameraPermission; the path is
					// stored before the camera starts so the photo can be found when it returns.
					File file = createImageFile();
					if (file == null) {
						return false;
					}
					cameraImagePath = file.getAbsolutePath();
					Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT,
							FileUriHelper.fromFile(activity, file));
					activity.startActivityForResult(takePhotoIntent, REQUEST_TAKE_PHOTO);
				} else {
					ScreenUtils.showToast(activity, R.string.allow_to_accesscamra);
				}
			}
		} else {
			return false;
		}

		return true;
	}

	void requestAlbumPermission() {
		if (ActivityCompat.checkSelfPermission(activity,
				Manifest.permission.READ_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			// The system prompt is requested only when no rationale is due. When one is due, the
			// dialog below only explains the need and its confirm button just dismisses it, so the
			// user has to tap the button again to get a new request.
			if (!ActivityCompat.shouldShowRequestPermissionRationale(
					activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
				ActivityCompat.requestPermissions(
						activity,
						new String[] { Manifest.permission.READ_EXTERNAL_STORAGE },
						PERMISSION_ALBUM);
			} else {
				final DialogBuilder builder = new DialogBuilder(activity);
				builder.setText(activity.getString(R.string.allow_to_accessalbum));
				ConfirmDialog dialog = builder.getDialog();
				dialog.setCanceledOnTouchOutside(false);
				builder.setTitle("");
				builder.makeNotCancelable();
				builder.getDialog().setConfirmListener(new ConfirmDialog.ConfirmListener() {
					@Override
					public void onConfirm(ConfirmDialog dialog) {
						dialog.dismiss();
					}
				});
				builder.show();
			}
		} else {
			openAlbum();
		}
	}

	private void openAlbum() {
		// Up to MAX_PICTURES (9) images can be chosen in one pick; the selection returns under
		// REQUEST_PICK_IMAGE.
		PhotoAlbumActivity.startForResult(activity,
				MAX_PICTURES, REQUEST_PICK_IMAGE);
	}

	void requestCameraPermission() {
		if (ActivityCompat.checkSelfPermission(activity,
				Manifest.permission.CAMERA)
				!= PackageManager.PERMISSION_GRANTED) {
			// Same permission flow as the album button, for the camera permission.
			if (!ActivityCompat.shouldShowRequestPermissionRationale(
					activity, Manifest.permission.CAMERA)) {
				ActivityCompat.requestPermissions(activity,
						new String[] { Manifest.permission.CAMERA },
						PERMISSION_CAMERA);
			} else {
				final DialogBuilder builder = new DialogBuilder(activity);
				builder.setText(activity.getString(R.string.allow_to_accesscamra));
				ConfirmDialog dialog = builder.getDialog();
				dialog.setCanceledOnTouchOutside(false);

				builder.setTitle("");
				builder.makeNotCancelable();
				builder.getDialog().setConfirmListener(new ConfirmDialog.ConfirmListener() {
					@Override
					public void onConfirm(ConfirmDialog dialog) {
						dialog.dismiss();
					}
				});
				builder.show();
			}
		}else {
			// If the file cannot be created nothing is launched and cameraImagePath keeps its
			// previous value.
			File photo = createImageFile();
			if (photo != null) {
				cameraImagePath = photo.getAbsolutePath();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						FileUriHelper.fromFile(activity, photo));
				activity.startActivityForResult(intent, REQUEST_TAKE_PHOTO);
			}
		}
	}

	/**
	 * Creates an empty, uniquely named JPEG in the app's image directory: IMG_, the time name and
	 * an underscore, then digits chosen by createTempFile, then .jpg. Any failure is printed and
	 * yields null, which callers treat as "do not launch the camera".
	 */
	private File createImageFile() {
		File imageFile = null;
		try {
			String name = "IMG_" + DateUtils.currentTimeName() + "_";
			File imagePath = FileUtil.getImageDir(activity);
			imageFile = File.createTempFile(name, ".jpg", imagePath);
		} catch (Throwable e) {
			ThrowableExtension.printStackTrace(e);
		}

		return imageFile;
	}

	public String getCameraImagePath() {
		return cameraImagePath;
	}

	/**
	 * Lets the owner set or clear the stored camera path.
	 */
	public void setCameraImagePath(String cameraImagePath) {
		this.cameraImagePath = cameraImagePath;
	}

}
