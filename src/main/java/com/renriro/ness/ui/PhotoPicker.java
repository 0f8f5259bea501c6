/*
 * Browses the photos in the visitor album directory, with a gallery strip of half-resolution
 * thumbnails below an image switcher that shows the selected photo at full size. On each onStart,
 * and after any deletion, a background thread lists the directory and hands the names to the main
 * thread. The main thread then rebuilds the path list and refreshes the adapter through the
 * handler. A tap on the preview asks the system to view the chosen file, and a long press offers
 * deleting every photo or only the chosen one. chosenPicFile links selection, viewing and single
 * deletion.
 */
package com.renriro.ness.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher.ViewFactory;

import com.renriro.ness.R;
import com.renriro.ness.adapter.EhomeDialog;
import com.renriro.ness.utils.Constant;

import java.io.File;
import java.util.ArrayList;

public class PhotoPicker extends Activity implements OnItemSelectedListener,
        OnLongClickListener, ViewFactory, OnClickListener {
    private ImageSwitcher mSwitcher;
    /**
     * Absolute paths in directory-listing order; gallery positions index straight into this list.
     */
    private ArrayList<String> pathsrcs;
    private Gallery g;
    private ImageAdapter mImageAdapter;
    /**
     * Path shown in the preview; set by selection or by binding position 0, and read by the tap
     * and delete actions.
     */
    private String chosenPicFile;
    /**
     * Raw names from the last scan; an empty array makes the handler show the placeholder.
     */
    private String[] files;
    /**
     * Handler message code meaning the path list has changed.
     */
    private final int startthread = 0;
    /**
     * Items of the long-click delete menu ;
     */
    private String[] deleteMenu = new String[2];
    /**
     * Next index into pathsrcs for delete-all, advanced by one on each posted step.
     */
    private int photoDelIndex;
    private final Runnable mDeleteNextRunnable = new Runnable() {
        @Override
        public void run() {
            deleteNextPhoto();
        }
    };

    private ProgressDialog mProgressDialog;

    /**
     * Created with no looper argument while the activity is built on the main thread, so both the
     * messages and the posted runnables run there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case startthread: {
                    // With no files the preview shows the empty placeholder and stops responding
                    // to taps.
                    if (files.length == 0) {
                        mSwitcher.setClickable(false);
                        mSwitcher
                                .setImageResource(R.drawable.ic_gallery_empty2);
                    }
                    mImageAdapter.notifyDataSetChanged();
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photopick);
        pathsrcs = new ArrayList<String>();
        deleteMenu[0] = getString(R.string.delete_all_photo);
        deleteMenu[1] = getString(R.string.delete_one_photo);

        mSwitcher = (ImageSwitcher) findViewById(R.id.switcher);
        // The switcher calls makeView to build the image views it fades between.
        mSwitcher.setFactory(this);
        mSwitcher.setInAnimation(AnimationUtils.loadAnimation(this,
                android.R.anim.fade_in));
        mSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this,
                android.R.anim.fade_out));
        mSwitcher.setOnClickListener(this);
        mSwitcher.setOnLongClickListener(this);

        g = (Gallery) findViewById(R.id.gallery);
        // Stretches the gallery across the full width, with its height following its content.
        LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        g.setLayoutParams(mLayoutParams);
        g.setOnItemSelectedListener(this);
        mImageAdapter = new ImageAdapter(this);
        g.setAdapter(mImageAdapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Without mounted external storage no scan runs and the path list keeps its earlier
        // contents.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            new scanPhotosThread().start();
        }
    }

    class ViewHolder {
        ImageView mImageView;
        TextView mTextView;
    }

    class ImageAdapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater mInflater;

        public ImageAdapter(Context c) {
            mContext = c;
            mInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // The count follows the path list, so notifyDataSetChanged after the list changes is
            // what adds or removes thumbnails.
            return pathsrcs.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled views carry their holder in the tag, so the child lookups happen only once
            // for each inflated view.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.home_grid_item, null);
                holder = new ViewHolder();
                holder.mImageView = (ImageView) convertView
                        .findViewById(R.id.itemImage);
                holder.mTextView = (TextView) convertView
                        .findViewById(R.id.itemText);
                holder.mTextView.setGravity(Gravity.CENTER);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String path = pathsrcs.get(position);
            // Sample size 2 decodes at half width and height; for example, a 1600x1200 photo
            // becomes 800x600, a quarter of the pixels.
            Bitmap bm = getBitmapfromfile(path, 2);
            // decodeFile gives null for a file it cannot read, and then the row's image and name
            // are left untouched.
            if (bm != null) {
                holder.mImageView.setImageBitmap(bm);
                holder.mTextView.setText(new File(path).getName());
            }
            // Binding the first item also fills the preview while it is the selected one, so the
            // first photo shows before any selection event arrives.
            if (position == 0 && g.getSelectedItemPosition() <= 0) {
                chosenPicFile = path;
                mSwitcher.setClickable(true);
                // At this point the preview uses the half-size thumbnail; a later selection event
                // replaces it with a full-size decode.
                mSwitcher.setImageDrawable(new BitmapDrawable(bm));
            }
            return convertView;
        }
    }

    @Override
    public View makeView() {
        // Black, fit-centred view that fills the switcher's frame.
        ImageView i = new ImageView(this);
        i.setBackgroundColor(0xFF000000);
        i.setScaleType(ImageView.ScaleType.FIT_CENTER);
        i.setLayoutParams(new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return i;
    }

    /**
     * Returns null when decoding fails; BitmapFactory treats sizes below 1 as 1 and rounds other
     * values down to a power of two.
     */
    private Bitmap getBitmapfromfile(String path, int size) {
        Options options = new Options();
        options.inSampleSize = size;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        return bitmap;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        // Full-resolution decode (sample 1) for the preview, taken from the same index the gallery
        // is showing.
        chosenPicFile = pathsrcs.get(position);
        mSwitcher.setImageDrawable(new BitmapDrawable(
                getBitmapfromfile(chosenPicFile, 1)));
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public boolean onLongClick(View view) {
        ListView lv = new ListView(this);
        LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lv.setLayoutParams(mLayoutParams);
        lv.setCacheColorHint(0);
        lv.setAdapter(new ArrayAdapter(this,
                android.R.layout.simple_list_item_1, deleteMenu));
        // The list becomes the dialog's content; its click listener is attached right after the
        // dialog is shown.
        final EhomeDialog mDialog = new EhomeDialog(this, lv);
        mDialog.show();
        lv.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos,
                                    long id) {
                // The dialog is closed before any deletion starts.
                mDialog.dimiss();
                // Menu index 0 deletes all photos and 1 deletes the chosen one, matching the order
                // in which onCreate filled deleteMenu.
                switch (pos) {
                    case 0:
                        deleteAllPhotos();
                        break;
                    case 1:
                        deleteOnePhoto(chosenPicFile);
                        break;
                    default:
                        break;
                }
            }
        });
        // Consumed, so releasing the long press does not also click the preview.
        return true;
    }

    private void deleteAllPhotos() {
        // Empty title and message; the dialog stays up until deleteNextPhoto dismisses it after
        // the last file.
        mProgressDialog = ProgressDialog.show(this, "", "");
        photoDelIndex = 0;
        // Deletes one file for each posted step, so the main thread handles other work between
        // files instead of deleting everything in one call.
        mHandler.post(mDeleteNextRunnable);
    }

    private void deleteNextPhoto() {
        // Example: with 3 paths, the steps delete indexes 0, 1 and 2, then the fourth step finds 3
        // >= 3, closes the dialog and rescans.
        if (photoDelIndex >= pathsrcs.size()) {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            new scanPhotosThread().start();
        } else {
            String deleteFileName = pathsrcs.get(photoDelIndex);
            photoDelIndex++;
            File deleteFile = new File(deleteFileName);
            // The result of delete is not checked; a file that remains is listed again by the
            // rescan.
            deleteFile.delete();
            mHandler.post(mDeleteNextRunnable);
        }
    }

    private void deleteOnePhoto(String chosenPicFile) {
        File deleteFile = new File(chosenPicFile);
        // The rescan then rebuilds the path list without the deleted file.
        deleteFile.delete();
        new scanPhotosThread().start();
    }

    @Override
    public void onClick(View v) {
        startImageEdit();
    }

    private void startImageEdit() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Builds a file URI from the absolute path so that a viewer app can open it.
        intent.setDataAndType(Uri.parse("file://" + chosenPicFile), "image/*");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private class scanPhotosThread extends Thread {
        @Override
        public void run() {
            Log.v("thread", Environment.getExternalStorageState());
            try {
                // Rebuilds the path list from the directory contents on each scan. The list and
                // files change on the main thread, where the gallery reads them; a missing
                // directory lists as empty.
                final String[] found = new File(Constant.VISITORABLUMDIRECTORY).list();
                // Only the listing result crosses to the main thread, where the list is changed.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        files = found != null ? found : new String[0];
                        pathsrcs.clear();
                        if (files.length == 0) {
                            mHandler.sendEmptyMessage(startthread);
                        }
                        for (String str : files) {
                            pathsrcs.add(Constant.VISITORABLUMDIRECTORY + "/" + str);
                            // A refresh is sent per added file; an empty directory gets one message so
                            // the placeholder shows.
                            mHandler.sendEmptyMessage(startthread);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
