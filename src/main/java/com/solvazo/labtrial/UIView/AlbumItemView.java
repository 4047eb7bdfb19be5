/*
 * Builds one album tile by inflating a layout, caching its cover and title views, and wiring its
 * gestures. A tap passes the bound album to the BrowserController through showAlbum, and a long
 * press shows the current title text through ToastUtil. The views are created once in the
 * constructor, so the setters and getTitle only work on those cached views.
 */
package com.solvazo.labtrial.UIView;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvazo.labtrial.R;
import com.solvazo.labtrial.browser.Album;
import com.solvazo.labtrial.browser.BrowserController;

/**
 * 相册条目视图, 显示封面和标题
 * 点击时交由监听器处理, 长按时显示标题
 */
public class AlbumItemView {

    private Context context;
    private Album album;
    private View rootView;
    private ImageView coverView;
    private TextView titleView;
    private BrowserController listener;


    /* 返回该条目的根View */
    public View getView() {
        return rootView;
    }

    public void setCover(Bitmap cover){

        coverView.setImageBitmap(cover);

    }

    public String getTitle() {
        return titleView.getText().toString();
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /* 点击事件由外部传入的监听器处理 */
    public void setListener(BrowserController listener) {
        this.listener = listener;
    }

    public AlbumItemView(Context context, Album album, BrowserController listener) {
        this.context = context;
        this.album = album;
        this.listener = listener;
        bindViews();
    }

    private void bindViews() {

        // Inflated with no parent, so the container that later takes getView() supplies the layout
        // params.
        rootView = LayoutInflater.from(context).inflate(R.layout.album,null,false);

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the listener field when the tap happens, so a later setListener call
                // redirects taps without rebuilding the view.
                listener.showAlbum(album,false,false,false);
            }
        });

        rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ToastUtil.showMessage(context, titleView.getText().toString());
                // Returning true consumes the long press, so the click handler does not also fire.
                return true;
            }
        });

        coverView = (ImageView)rootView.findViewById(R.id.album_cover);
        titleView = (TextView)rootView.findViewById(R.id.album_title);

        // Placeholder title that getTitle returns until setTitle is called.
        titleView.setText(context.getString(R.string.album_untitled));

    }

    public void onRecycle() {

    }

    public void onDetach() {

    }


}
