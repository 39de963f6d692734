/*
 * Shows a swipeable full-screen pager of snapshot images passed in through the launching intent,
 * with share and delete actions for the page in view. start packs the snapshot list, start index,
 * jump type and alarm message list into extras. onCreate reads them and then wires the views, in
 * that order, because the adapter and the initial page depend on the extras. currentPosition is
 * kept in step by the page-change listener and is the shared index that share, delete and the
 * alarm labels all read. Jump types 1 and 2 show a per-page alarm time and text and delete through
 * the message store; other types hide the labels and delete the stored record and the image file.
 */
package com.talleto.newpublicapp.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.talleto.newpublicapp.R;
import com.talleto.newpublicapp.been.UserMessage;
import com.talleto.p2p.entity.SnapshotInfo;

import app.store.SnapshotDao;
import core.common.app.db.UserMessageDao;
import app.util.DateUtil;
import app.util.ToastUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SnapshotLocalActivity extends BaseActivity {
    public static final String TAG = "SnapshotLocalActivity";
    /**
     * Snapshots shown one per page, read from the EXTRA_DATA extra; every index used by the
     * adapter, share and delete points into this list.
     */
    public List<SnapshotInfo> snapshots;
    /**
     * Alarm messages read alongside the snapshots; for jump types 1 and 2, entry i supplies the
     * text for page i, so the list must be non-null and at least as long as snapshots.
     */
    public List<UserMessage> alarmMessages;
    public int initialPosition;
    public ViewPager viewPager;
    /**
     * Read from JUMP_TYPE with default 0; values 1 and 2 select the alarm-label display and the
     * message-store delete, and any other value selects the file delete path.
     */
    public int jumpType;

    /**
     * Index of the page in view; it starts at initialPosition and is updated by onPageSelected, so
     * share and delete act on the visible snapshot.
     */
    public int currentPosition;
    public TextView alarmTimeView, alarmContentView;
    public ImageView deleteButton, backButton, shareButton;
    public SnapshotDao snapshotDao = null;
    public UserMessageDao messageDao;

    public androidx.viewpager.widget.PagerAdapter pagerAdapter = new androidx.viewpager.widget.PagerAdapter() {
        @Override
        public int getCount() {
            // A null snapshot list gives an empty pager instead of a NullPointerException.
            return snapshots == null ? 0 : snapshots.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View viewGroup = LayoutInflater.from(SnapshotLocalActivity.this).inflate(R.layout.item_snapshot_big, null);
            viewGroup.setBackgroundColor(Color.BLACK);
            container.addView(viewGroup);
            // The position tag lets loadImage find this page's view with findViewWithTag.
            viewGroup.setTag(position);
            // Called after addView, so the view is normally already in the pager when loadImage
            // searches for it.
            loadImage(position);
            return viewGroup;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed, so a data-set change
            // notification destroys and rebuilds all pages instead of keeping stale ones.
            return POSITION_NONE;
        }
    };


    /**
     * Packs the arguments into extras that readIntentExtras reads back under the same keys;
     * messageList is cast to Serializable, so it must be null or a serializable list such as
     * ArrayList, or the cast throws ClassCastException.
     */
    public static void start(Context c, ArrayList<SnapshotInfo> data, int secondaryPosition, int jumpType, List<UserMessage> messageList) {
        Intent intent = new Intent(c, SnapshotLocalActivity.class);
        // With both flags, an instance of this activity already in the task has the activities
        // above it cleared and receives this intent, instead of a new instance being created.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_DATA", data);
        intent.putExtra("EXTRA_DATA_SECONDARY", secondaryPosition);
        intent.putExtra("JUMP_TYPE", jumpType);
        intent.putExtra("ALARM_MESSAGE", (Serializable) messageList);
        c.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_snapshot_local);
    // Extras are read before bindViews because the adapter, the initial page and the alarm labels
    // all need snapshots, jumpType and the positions.
    readIntentExtras();
        bindViews();

    }

    public void readIntentExtras() {
        snapshots = (ArrayList<SnapshotInfo>) getIntent().getSerializableExtra("EXTRA_DATA");
        alarmMessages = (List<UserMessage>) getIntent().getSerializableExtra("ALARM_MESSAGE");
        initialPosition = getIntent().getIntExtra("EXTRA_DATA_SECONDARY", 0);
        jumpType = getIntent().getIntExtra("JUMP_TYPE", 0);
        snapshotDao = new SnapshotDao(this);
        messageDao= new UserMessageDao(this);
        currentPosition = initialPosition;
    }


    public void bindViews() {
        alarmTimeView = findViewById(R.id.tv_alarm_time);
        alarmContentView = findViewById(R.id.tv_alarm_context);
        deleteButton = findViewById(R.id.im_del);
        backButton = findViewById(R.id.im_back);
        shareButton = findViewById(R.id.im_share);

        viewPager = findViewById(R.id.picViewPager);
        // Keeps two pages on each side of the current one alive, so nearby images stay loaded
        // while swiping.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);
        // The adapter must be set first, because setCurrentItem on a pager with no adapter returns
        // without selecting a page.
        viewPager.setCurrentItem(initialPosition);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String path = snapshots.get(currentPosition).getPath();
                String url =path.replace( "file://", "" ).trim();
                Log.i(TAG,"url:"+url);
                File mPhotoFile = new File( url );
                Log.i(TAG,"文件"+ mPhotoFile );
                Intent shareIntent = new Intent();
                shareIntent.setType("image/jpeg");
                shareIntent.setAction(Intent.ACTION_SEND);
                // The receiving app gets a content URI from FileProvider rather than a raw file
                // path, with read and write permission granted through the intent flags.
                Uri fileUri = buildFileUri( SnapshotLocalActivity.this,mPhotoFile );
                Log.i(TAG,"路径:"+fileUri );
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri );
                // The chooser lets the user pick which app receives the image.
                startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
            }
        }); viewPager.addOnPageChangeListener( new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            // On each swipe, the new index becomes currentPosition and the alarm labels are
            // refreshed for that page.
            @Override
            public void onPageSelected(int position) {
                Log.d("position2-------》",position+"");
                currentPosition = position;
                updateAlarmInfo(currentPosition);
            }
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The listener is added after setCurrentItem, so the first page's labels are filled here
        // rather than by onPageSelected.
        updateAlarmInfo(currentPosition);

    }

    /**
     * The authority is the package name plus ".FileProvider"; the manifest must declare a
     * FileProvider with exactly this authority whose paths cover the file, or getUriForFile
     * throws.
     */
    public static Uri buildFileUri( Context context, File file ) {
        return FileProvider.getUriForFile( context, context.getPackageName() + ".FileProvider", file );
    }

    /**
     * Asks for confirmation before deleting the snapshot at currentPosition; cancelling only
     * dismisses the dialog.
     */
    private void showDeleteDialog() {
        new AlertDialog.Builder( this )
                .setTitle( R.string.str_remind )
                .setMessage( getString( R.string.delete_picture ) )
                .setPositiveButton( R.string.str_confirm, ( dialogInterface, i ) -> {
                    // Jump types 1 and 2 delete by id, the others by uid and file name
                    if (jumpType == 1 || jumpType==2) {
                        // For these jump types, the snapshot's id is passed as a one-element list
                        // to the message store's deleteByIds.
                        List<Integer> idList = new ArrayList<>();
                        int snapshotId = snapshots.get(currentPosition).getId();
                        idList.add(snapshotId);
                        messageDao.deleteByIds(idList);
                    } else {
                        Log.d("图片路径", snapshots.get(currentPosition).getPath());
                        snapshotDao.deleteByUidAndFileName( snapshots.get( currentPosition ).getUid(), snapshots.get( currentPosition ).getFileName() );
                        new File( snapshots.get( currentPosition ).getPath().replace( "file://", "" ) ).delete();
                    }
                    ToastUtil.showToast( this, getString( R.string.str_del_success ) );
                    // The activity closes after either delete, so the pager never has to show a
                    // list with the removed item.
                    finish();
                } )
                .setNegativeButton( R.string.str_cancel, null )
                .show();
    }


    /**
     * Fills the image view of the page tagged with position; the retry below repeats on each
     * posted pass until that page's view can be found.
     */
    public final void loadImage(final int position) {
        View viewGroup = viewPager.findViewWithTag(position);
        if (viewGroup == null) {
            // The page view is not attached yet, so try again later
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    loadImage(position);
                }
            });
            return;
        }
        String url = snapshots.get(position).getPath();
        ImageView imageView = viewGroup.findViewById(R.id.iv_multi);
        // Glide.with(this) ties the request to this activity's lifecycle, and ic_loading is shown
        // until the image arrives.
        Glide.with(this)
                .setDefaultRequestOptions(new RequestOptions().placeholder(R.mipmap.ic_loading))
                .load(url)
                .into(imageView);
    }

    /**
     * Fills or hides the alarm labels for the given page; for jump types 1 and 2, both snapshots
     * and alarmMessages must have an entry at position.
     */
    public final void updateAlarmInfo(int position) {
        // Alarm time and text are shown only for jump types 1 and 2
        if (jumpType == 1 || jumpType == 2) {
            if (snapshots.get(position).getCreateDate() != null) {
                // createDate is a numeric string parsed as a long, so a non-numeric value throws
                // NumberFormatException; a null date or null content leaves that label's previous
                // text in place.
                String dateTime = DateUtil.formatUnixTime(Long.parseLong(snapshots.get(position).getCreateDate()), "yyyy.MM.dd HH:mm:ss");
                alarmTimeView.setText(dateTime);
            }
            if (alarmMessages.get(position).getContent() != null) {
                alarmContentView.setText(alarmMessages.get(position).getContent());
            }
        } else {
            // GONE removes the labels from the layout, and since jumpType does not change they
            // stay hidden for every page.
            alarmTimeView.setVisibility(View.GONE);
            alarmContentView.setVisibility(View.GONE);
        }
    }



}
