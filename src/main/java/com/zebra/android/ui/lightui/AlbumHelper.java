package com.zebra.android.ui.lightui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zebra.android.R;
import com.zebra.android.bo.AlbumInfo;
import com.zebra.android.bo.AlbumPhoto;
import com.zebra.android.util.ImageLoaderHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import alert.ConfirmDialog;
import app.account.SessionManager2;
import app.api.AlbumPhotoApi;
import app.api.RequestHelper;
import app.dialog.DialogBuilder;
import app.http.RequestResult;
import app.http.ResultCallback2;
import session.Session;

/**
 * The photo grid of one album (a movement's or a circle's), for the screen that hosts it. It loads
 * the album page by page through AlbumPhotoApi, uploads the pictures that the host's picker
 * returns (each shows as uploading, then as a normal photo or as failed, a tap retrying it),
 * deletes photos in edit mode, and hands taps on photos to the host: to browse them, or to pick
 * one. Its state survives the host's recreation without the host's help.
 */
public class AlbumHelper implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

    public static final int MODE_NORMAL = 0;
    public static final int MODE_EDIT = 1;

    /** The host's picker (AlbumCallback.openPicker) returns under this request code. */
    public static final int REQUEST_PICK_PICTURES = 2457;
    /** The photo browser (AlbumCallback.onPhotoClicked) returns under this request code. */
    public static final int REQUEST_BROWSE = 2456;

    /** uploadType of AlbumPhotoApi: a circle's album. */
    public static final int TYPE_CIRCLE = 1;
    /** uploadType of AlbumPhotoApi: a movement's album. */
    public static final int TYPE_MOVEMENT = 2;

    private static final int PAGE_SIZE = 30;

    private static final String STATE_PHOTOS = "album_state_photos";
    private static final String STATE_PAGE = "album_state_page";
    private static final String STATE_TOTAL = "album_state_total";
    private static final String STATE_CHANGED = "album_state_changed";
    private static final String STATE_MODE = "album_state_mode";

    /**
     * What the helper asks of its host.
     */
    public interface AlbumCallback {

        /** The add cell was tapped: open a picker that returns under REQUEST_PICK_PICTURES. */
        void openPicker();

        /** The helper left or entered edit mode by itself (say, when nothing is left to delete). */
        void onEditModeChanged(int editMode);

        /** A photo was tapped in a grid that picks rather than browses. */
        void onPhotoPicked(AlbumPhoto photo);

        /**
         * A photo was tapped in a browsing grid: photos are the album's uploaded photos, position
         * the tapped one's; deletable tells whether the browser may offer deleting.
         */
        void onPhotoClicked(List<AlbumPhoto> photos, int position, String albumId, boolean deletable);

        /** The photos still uploading or failed, after any change of them; empty when none. */
        void onUploadStateChanged(List<AlbumPhoto> pending);
    }

    private final Activity activity;
    private final Session session;
    private final String targetId;
    private final String targetName;
    private final String ownerId;
    private final String albumId;
    private final AlbumCallback callback;
    private final int uploadType;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /** Uploading and failed photos first, newest first, then the album's photos. */
    private final ArrayList<AlbumPhoto> photos = new ArrayList<AlbumPhoto>();
    private final PhotoAdapter adapter = new PhotoAdapter();
    private GridView gridView;
    private boolean editable;
    private boolean browsable = true;
    private int mode = MODE_NORMAL;
    private int loadedPage;
    private int total;
    private boolean loading;
    private boolean changed;
    private boolean restored;
    private boolean released;
    private DialogBuilder deleteDialog;

    /**
     * Saves the helper's state into the host's state, since the host does not pass it on.
     */
    private final Application.ActivityLifecycleCallbacks stateSaver = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            if (a == activity) {
                saveState(outState);
            }
        }

        @Override
        public void onActivityCreated(Activity a, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity a) {
        }

        @Override
        public void onActivityResumed(Activity a) {
        }

        @Override
        public void onActivityPaused(Activity a) {
        }

        @Override
        public void onActivityStopped(Activity a) {
        }

        @Override
        public void onActivityDestroyed(Activity a) {
        }
    };

    /**
     * @param targetId   the movement's (or circle's) id, sent with each upload
     * @param targetName its name, kept on the uploaded photos; may be null
     * @param ownerId    the album owner's user id: the owner may delete any photo, others their own
     * @param albumId    the album's id
     * @param uploadType TYPE_MOVEMENT or TYPE_CIRCLE
     */
    public AlbumHelper(Activity activity, Session session, Bundle savedInstanceState, String targetId,
                       String targetName, String ownerId, String albumId, AlbumCallback callback, int uploadType) {
        this.activity = activity;
        this.session = session;
        this.targetId = targetId;
        this.targetName = targetName;
        this.ownerId = ownerId;
        this.albumId = albumId;
        this.callback = callback;
        this.uploadType = uploadType;
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_PHOTOS)) {
            List<AlbumPhoto> saved = savedInstanceState.getParcelableArrayList(STATE_PHOTOS);
            if (saved != null) {
                for (AlbumPhoto photo : saved) {
                    // An upload cut off by the recreation shows as failed, to be retried.
                    if (photo.getUploadStatus() == AlbumPhoto.UploadStatus.UPLOADING) {
                        photo.setUploadStatus(AlbumPhoto.UploadStatus.FAIL);
                    }
                    photos.add(photo);
                }
            }
            loadedPage = savedInstanceState.getInt(STATE_PAGE);
            total = savedInstanceState.getInt(STATE_TOTAL);
            changed = savedInstanceState.getBoolean(STATE_CHANGED);
            mode = savedInstanceState.getInt(STATE_MODE, MODE_NORMAL);
            restored = true;
        }
        activity.getApplication().registerActivityLifecycleCallbacks(stateSaver);
    }

    /**
     * Puts the album into the grid view of the host's layout.
     */
    public GridView initGrid(View view) {
        gridView = (GridView) view;
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        gridView.setOnScrollListener(this);
        View emptyView = activity.findViewById(R.id.empty_layout);
        if (emptyView != null) {
            gridView.setEmptyView(emptyView);
        }
        return gridView;
    }

    /**
     * @param editable  photos may be added (an add cell leads the grid) and deleted
     * @param browsable taps on photos browse them; otherwise they pick the tapped photo
     */
    public void init(Bundle savedInstanceState, boolean editable, boolean browsable) {
        this.editable = editable;
        this.browsable = browsable;
        if (!editable) {
            mode = MODE_NORMAL;
        }
        adapter.notifyDataSetChanged();
        if (savedInstanceState != null && !restored) {
            // A recreated host whose state holds no album: load it afresh.
            loadPhotos();
        } else if (hasPending()) {
            callback.onUploadStateChanged(pendingPhotos());
        }
    }

    /**
     * Loads the album's first page, replacing the photos shown (uploads still pending stay).
     */
    public void loadPhotos() {
        loadPage(1);
    }

    private void loadPage(final int page) {
        if (TextUtils.isEmpty(albumId) || loading || released) {
            return;
        }
        loading = true;
        AlbumPhotoApi.requestAlbumPhotoList(activity, albumId, page, PAGE_SIZE, true, handler, new ResultCallback2() {
            @Override
            public void onResult(RequestResult result) {
                loading = false;
                if (released) {
                    return;
                }
                if (result != null && result.isSuccess() && result.getData() instanceof AlbumInfo) {
                    AlbumInfo info = (AlbumInfo) result.getData();
                    if (page == 1) {
                        photos.removeAll(uploadedPhotos());
                    }
                    if (info.getPhotos() != null) {
                        photos.addAll(info.getPhotos());
                    }
                    loadedPage = page;
                    total = parseTotal(info.getPhotoTotal());
                    adapter.notifyDataSetChanged();
                } else {
                    RequestHelper.showResultError(activity, result);
                }
            }
        });
    }

    private static int parseTotal(String photoTotal) {
        try {
            return Integer.parseInt(photoTotal);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private boolean hasMore() {
        return loadedPage > 0 && uploadedPhotos().size() < total;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The next page is asked for once the last cell shows.
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && hasMore()) {
            loadPage(loadedPage + 1);
        }
    }

    /**
     * Takes the results of the picker (the pictures to upload) and of the photo browser (the
     * photos left after deleting there).
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_PICK_PICTURES) {
            List<String> paths = new ArrayList<String>();
            String path = data.getStringExtra("constant_picture");
            if (path != null) {
                paths.add(path);
            } else {
                List<String> list = data.getStringArrayListExtra("constant_picture");
                if (list != null) {
                    paths.addAll(list);
                }
            }
            uploadPictures(paths);
        } else if (requestCode == REQUEST_BROWSE) {
            List<AlbumPhoto> left = data.getParcelableArrayListExtra("constant_data");
            if (left != null) {
                List<AlbumPhoto> uploaded = uploadedPhotos();
                if (left.size() != uploaded.size()) {
                    total -= uploaded.size() - left.size();
                    changed = true;
                }
                photos.removeAll(uploaded);
                photos.addAll(left);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void uploadPictures(List<String> paths) {
        String userId = SessionManager2.getUserId(session);
        // The first picked picture ends up first.
        for (int i = paths.size() - 1; i >= 0; i--) {
            AlbumPhoto photo = new AlbumPhoto();
            photo.setFilePath(paths.get(i));
            photo.setPhotoLocalUuid(UUID.randomUUID().toString());
            photo.setUserId(userId);
            photo.setAlbumId(albumId);
            photo.setParentId(targetId);
            photo.setParentName(targetName);
            photo.setCreateTime(System.currentTimeMillis());
            photos.add(0, photo);
            upload(photo);
        }
        adapter.notifyDataSetChanged();
    }

    private void upload(final AlbumPhoto photo) {
        photo.setUploadStatus(AlbumPhoto.UploadStatus.UPLOADING);
        callback.onUploadStateChanged(pendingPhotos());
        AlbumPhotoApi.uploadAlbumPhotoAsync(activity, SessionManager2.getUserId(session), albumId, targetId, uploadType,
                null, photo.getPhotoLocalUuid(), new File(photo.getFilePath()), handler, new ResultCallback2() {
                    @Override
                    public void onResult(RequestResult result) {
                        if (released) {
                            return;
                        }
                        if (result != null && result.isSuccess() && result.getData() instanceof AlbumPhoto) {
                            AlbumPhoto uploaded = (AlbumPhoto) result.getData();
                            photo.setPhotoId(uploaded.getPhotoId());
                            photo.setPhotoUrl(uploaded.getPhotoUrl());
                            photo.setPhotoUrlSmall(uploaded.getPhotoUrlSmall());
                            photo.setPhotoUuid(uploaded.getPhotoUuid());
                            if (uploaded.getCreateTime() > 0) {
                                photo.setCreateTime(uploaded.getCreateTime());
                            }
                            photo.setUploadStatus(AlbumPhoto.UploadStatus.NORMAL);
                            total++;
                            changed = true;
                        } else {
                            photo.setUploadStatus(AlbumPhoto.UploadStatus.FAIL);
                            RequestHelper.showResultError(activity, result);
                        }
                        adapter.notifyDataSetChanged();
                        callback.onUploadStateChanged(pendingPhotos());
                    }
                });
    }

    private boolean canDelete(AlbumPhoto photo) {
        String userId = SessionManager2.getUserId(session);
        return editable && userId != null && photo.getUploadStatus() == AlbumPhoto.UploadStatus.NORMAL
                && (userId.equals(ownerId) || userId.equals(photo.getUserId()));
    }

    private void confirmDelete(final AlbumPhoto photo) {
        deleteDialog = new DialogBuilder(activity);
        deleteDialog.setTitle("");
        deleteDialog.setText(activity.getString(R.string.album_delete_photo));
        deleteDialog.show();
        deleteDialog.getDialog().setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm(ConfirmDialog dialog) {
                dialog.dismiss();
                delete(photo);
            }
        });
    }

    private void delete(final AlbumPhoto photo) {
        AlbumPhotoApi.deleteAlbumPhotos(activity, SessionManager2.getUserId(session), albumId,
                Collections.singletonList(photo), handler, new ResultCallback2() {
                    @Override
                    public void onResult(RequestResult result) {
                        if (released) {
                            return;
                        }
                        if (result != null && result.isSuccess()) {
                            photos.remove(photo);
                            total--;
                            changed = true;
                            adapter.notifyDataSetChanged();
                            if (mode == MODE_EDIT && !hasDeletable()) {
                                mode = MODE_NORMAL;
                                callback.onEditModeChanged(mode);
                            }
                        } else {
                            RequestHelper.showResultError(activity, result);
                        }
                    }
                });
    }

    private boolean hasDeletable() {
        for (AlbumPhoto photo : photos) {
            if (canDelete(photo)) {
                return true;
            }
        }
        return false;
    }

    private boolean showsAddCell() {
        return editable && mode == MODE_NORMAL;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = adapter.getItem(position);
        if (item == null) {
            callback.openPicker();
            return;
        }
        AlbumPhoto photo = (AlbumPhoto) item;
        if (photo.getUploadStatus() == AlbumPhoto.UploadStatus.FAIL) {
            upload(photo);
            adapter.notifyDataSetChanged();
        } else if (photo.getUploadStatus() == AlbumPhoto.UploadStatus.UPLOADING) {
            // Nothing to do until the upload ends.
        } else if (mode == MODE_EDIT) {
            if (canDelete(photo)) {
                confirmDelete(photo);
            }
        } else if (browsable) {
            List<AlbumPhoto> uploaded = uploadedPhotos();
            callback.onPhotoClicked(uploaded, uploaded.indexOf(photo), albumId, editable);
        } else {
            callback.onPhotoPicked(photo);
        }
    }

    /**
     * Switches between browsing and deleting; returns the new mode.
     */
    public int toggleEditMode() {
        mode = mode == MODE_NORMAL && editable ? MODE_EDIT : MODE_NORMAL;
        adapter.notifyDataSetChanged();
        return mode;
    }

    public int getEditMode() {
        return mode;
    }

    /**
     * Whether photos were added or deleted since the album was opened.
     */
    public boolean isChanged() {
        return changed;
    }

    /**
     * The album's uploaded photos, in the order shown.
     */
    public ArrayList<AlbumPhoto> getPhotos() {
        return uploadedPhotos();
    }

    private ArrayList<AlbumPhoto> uploadedPhotos() {
        ArrayList<AlbumPhoto> list = new ArrayList<AlbumPhoto>();
        for (AlbumPhoto photo : photos) {
            if (photo.getUploadStatus() == AlbumPhoto.UploadStatus.NORMAL) {
                list.add(photo);
            }
        }
        return list;
    }

    private boolean hasPending() {
        return !pendingPhotos().isEmpty();
    }

    private List<AlbumPhoto> pendingPhotos() {
        List<AlbumPhoto> list = new ArrayList<AlbumPhoto>();
        for (AlbumPhoto photo : photos) {
            if (photo.getUploadStatus() != AlbumPhoto.UploadStatus.NORMAL) {
                list.add(photo);
            }
        }
        return list;
    }

    public void saveState(Bundle outState) {
        outState.putParcelableArrayList(STATE_PHOTOS, photos);
        outState.putInt(STATE_PAGE, loadedPage);
        outState.putInt(STATE_TOTAL, total);
        outState.putBoolean(STATE_CHANGED, changed);
        outState.putInt(STATE_MODE, mode);
    }

    /**
     * Drops the answers still to come; the host calls it when it is destroyed.
     */
    public void release() {
        released = true;
        handler.removeCallbacksAndMessages(null);
        activity.getApplication().unregisterActivityLifecycleCallbacks(stateSaver);
        if (deleteDialog != null && deleteDialog.isShowing()) {
            deleteDialog.dismiss();
        }
    }

    private class PhotoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return photos.size() + (showsAddCell() ? 1 : 0);
        }

        /** null for the add cell. */
        @Override
        public Object getItem(int position) {
            if (showsAddCell()) {
                return position == 0 ? null : photos.get(position - 1);
            }
            return photos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = View.inflate(activity, R.layout.item_album_photo, null);
            }
            ImageView image = (ImageView) view.findViewById(R.id.iv_photo);
            TextView state = (TextView) view.findViewById(R.id.tv_upload_state);
            AlbumPhoto photo = (AlbumPhoto) getItem(position);
            if (photo == null) {
                image.setImageResource(R.drawable.ic_add_photo);
                state.setVisibility(View.GONE);
                return view;
            }
            String url = !TextUtils.isEmpty(photo.getPhotoUrlSmall()) ? photo.getPhotoUrlSmall() : photo.getPhotoUrl();
            if (TextUtils.isEmpty(url) && photo.getFilePath() != null) {
                url = "file://" + photo.getFilePath();
            }
            ImageLoaderHelper.displayLoadingImage(activity, image, url, R.drawable.default_loading);
            if (photo.getUploadStatus() == AlbumPhoto.UploadStatus.UPLOADING) {
                state.setVisibility(View.VISIBLE);
                state.setText(R.string.empty_photo_uploading);
            } else if (photo.getUploadStatus() == AlbumPhoto.UploadStatus.FAIL) {
                state.setVisibility(View.VISIBLE);
                state.setText(R.string.album_upload_failed);
            } else if (mode == MODE_EDIT && canDelete(photo)) {
                state.setVisibility(View.VISIBLE);
                state.setText(R.string.remove);
            } else {
                state.setVisibility(View.GONE);
            }
            return view;
        }
    }
}
