/*
 * Lists saved media files from a fixed external-storage folder, newest first, and lets each row be
 * shared or deleted. The path list and the context are static, so the constructor, getFromSdcard
 * and update all feed one shared list. getCount, getItem and getView read that list rather than
 * the ArrayAdapter's own storage. Each row shows the file name, a Glide thumbnail and, for
 * anything not named like a .jpg, a play icon. Repost hands the file to an ACTION_SEND intent,
 * while delete removes the file and its entry and then refreshes the view.
 */
package com.rallevex.studio.videoandphotodownloader;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

public class HistoryAdapter extends ArrayAdapter<String> {
    /**
     * Absolute paths in display order, shared by every instance and by the static methods, so
     * constructing a new adapter replaces the list the others read.
     */
    public static ArrayList<String> mFilesList;
    /**
     * Last directory listing, kept only as the source for filling mFilesList.
     */
    public static File[] listFile;
    /**
     * Context of the most recently constructed adapter; the static repost uses it to launch
     * intents and show toasts.
     */
    public static Context mContext;
    ViewHolder holder;

    /**
     * getView inflates its own rows, so the layout id given to super is not used for them; the
     * list is filled from storage at once.
     */
    public HistoryAdapter(Context context) {
        super(context, R.layout.history_single_view);
        mContext = context;
        mFilesList = new ArrayList<String>();
        getFromSdcard();
    }

    @Override
    public void addAll(Collection<? extends String> collection) {
        super.addAll(collection);
        // Both stores get the items, but only mFilesList drives counts and rows.
        mFilesList.addAll(collection);

    }

    @Override
    public int getCount() {
        // Counts come from the static list, so items added through the ArrayAdapter's other
        // methods would not show up.
        return mFilesList.size();
    }

    @Override
    public String getItem(int position) {
        return mFilesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when an earlier row is deleted.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled row replaces this fresh holder with the one saved in its tag; the field only
        // points to the row bound last.
        holder = new ViewHolder();
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.history_single_view,
                    null, false);
            holder.videoNAme = (TextView) convertView
                    .findViewById(R.id.videoNAme);
            holder.deleteBtn = (TextView) convertView
                    .findViewById(R.id.deleteBtn);
            holder.repostbtn = (TextView) convertView
                    .findViewById(R.id.repostBtn);
            holder.playICON = (ImageView) convertView
                    .findViewById(R.id.play_icon);
            holder.thumNail = (ImageView) convertView
                    .findViewById(R.id.thumNail);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Listeners are rebound on every call because a recycled row may now stand for a different
        // position.
        holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteFile(position);
            }
        });
        holder.repostbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                repostBtnFtn(position);
            }
        });

        // Shows only the part after the last slash, e.g. "/sdcard/dir/a.mp4" becomes "a.mp4"; a
        // path with no slash shows whole, since lastIndexOf gives -1 and substring starts at 0.
        holder.videoNAme.setText(mFilesList.get(position)
                .substring(mFilesList.get(position).lastIndexOf("/") + 1));

        // Any path containing ".jpg" anywhere counts as an image; everything else is treated as
        // video and gets the play icon, while Glide draws a thumbnail from the local path in both
        // cases.
        if (mFilesList.get(position).contains(".jpg")) {
            holder.playICON.setVisibility(View.GONE);
            try {
                Glide.with(mContext)
                        .load(mFilesList.get(position))
                        .into(holder.thumNail);
            } catch (IllegalArgumentException ex) {

                ex.printStackTrace();
            }
        } else {
            try {
                holder.playICON.setVisibility(View.VISIBLE);
                Glide.with(mContext)
                        .load(mFilesList.get(position))

                        .into(holder.thumNail);
            } catch (IllegalArgumentException ex) {

                ex.printStackTrace();
            }
        }
        return convertView;
    }

    private void repostBtnFtn(int position) {
        // The MIME type follows the same ".jpg" test used in getView.
        if (mFilesList.get(position).contains(".jpg")) {

            repost("image/*", mFilesList.get(position));
        } else {

            repost("video/*", mFilesList.get(position));
        }
    }

    // //////////////Repost function
    public static void repost(String type, String mediaPath) {
        // A non-null launch intent means that package is installed, so the share is aimed straight
        // at it; otherwise a toast says so and the same share is sent with no target package.
        Intent instagramIntent = mContext.getPackageManager()
                .getLaunchIntentForPackage("com.instagram.android");
        if (instagramIntent != null) {

            Intent shareInt = new Intent(Intent.ACTION_SEND);
            shareInt.setType(type);

            shareInt.setPackage("com.instagram.android");
            File media = new File(mediaPath);
            Uri uri = Uri.fromFile(media);
            shareInt.putExtra(Intent.EXTRA_STREAM, uri);
            mContext.startActivity(shareInt);
        } else {
            Toast.makeText(mContext, "Instagram Not Installed",
                    Toast.LENGTH_LONG).show();

            Intent shareInt = new Intent(Intent.ACTION_SEND);
            shareInt.setType(type);
            File media = new File(mediaPath);
            Uri uri = Uri.fromFile(media);
            shareInt.putExtra(Intent.EXTRA_STREAM, uri);
            mContext.startActivity(shareInt);
        }


    }

    public void deleteFile(int position) {
        // The directory comes from the download_path string resource, and only the entry's file
        // name is joined to it, so nothing is removed unless a file of that name exists there.
        String dirPath = Environment.getExternalStorageDirectory().toString()
                + "/" + mContext.getString(R.string.download_path);
        File dir = new File(dirPath);
        try {
            // the file name comes from the list entry at this position, not the last bound row
            File file = new File(dir, mFilesList.get(position)
                    .substring(mFilesList.get(position).lastIndexOf("/") + 1));
            if (file.exists()) {
                // The entry leaves the list only when delete reports success, so a failed delete
                // keeps the row.
                if (file.delete()) {
                    mFilesList.remove(position);
                    notifyDataSetChanged();
                }
            }

        } catch (Exception e) {

            e.printStackTrace();
        }


    }

    // //////////get Video from directory folder
    public static void getFromSdcard() {

        // Appends without clearing, so callers must clear first, as update() does. If listFiles
        // returns null, the list is left as it was. Download names files by the time they are
        // saved, so sorting by name and reversing puts the newest first.
        File file = new File(android.os.Environment.getExternalStorageDirectory(), "InstagramDownloader");
        if (file.isDirectory()) {
            listFile = file.listFiles();
            if(listFile !=null)
            {
            Arrays.sort(listFile);
            for (int i = 0; i < listFile.length; i++) {

                mFilesList.add(listFile[i].getAbsolutePath());
            }
            Collections.reverse(mFilesList);}
        }
    }

    public static void update() {
        // Clearing before reloading is required because getFromSdcard only appends.
        listFile = null;
        mFilesList.clear();
        getFromSdcard();
        // Redraws through the adapter that HistoryFragment keeps in a static field.
        HistoryFragment.historyAdapter.notifyDataSetChanged();
    }

    private class ViewHolder {
        TextView videoNAme, deleteBtn, repostbtn;
        ImageView thumNail, playICON;

    }

}
