/*
 * Displays one image described by arguments given to newInstance, and on a tap opens either a news
 * detail screen or a share web page. newInstance packs the values into the arguments bundle,
 * initMember copies them into fields, initData loads the image, and onClick picks the destination
 * from isUrl. Placeholders in the share link are filled in on the first tap.
 */
package com.dorridor.evepaper.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorridor.evepaper.R;
import com.dorridor.evepaper.activity.NewDetailActivity;
import com.dorridor.evepaper.activity.ShareWebActivity;
import com.dorridor.evepaper.base.EvePaperApplication;
import com.dorridor.evepaper.base.EvePaperBaseFragment;
import com.dorridor.evepaper.tools.Contact;
import com.dorridor.evepaper.tools.DisplayImageOptionsUtils;

public class MainImageFragment extends EvePaperBaseFragment {
    private ImageView imageView;
    private String url;
    private String newId;
    private boolean isUrl;
    private String title;
    private String shareUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.mainimagefragment, null);

        return view;
    }

    /**
     * The values travel in the arguments bundle rather than constructor fields so the framework
     * can rebuild the fragment with them; initMember reads them back by the same keys.
     */
    public static Fragment newInstance(String url, String newId, boolean isUrl, String shareUrl, String title) {
        MainImageFragment fragment = new MainImageFragment();

        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("newId", newId);
        bundle.putBoolean("isUrl", isUrl);
        bundle.putString("title", title);
        bundle.putString("shareUrl", shareUrl);

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void initMember() {
        url = getArguments().getString("url");
        newId = getArguments().getString("newId");
        shareUrl = getArguments().getString("shareUrl");
        title = getArguments().getString("title");
        isUrl = getArguments().getBoolean("isUrl");
    }

    @Override
    public void initView() {
        imageView = (ImageView) view.findViewById(R.id.image);
    }

    @Override
    public void initData() {

        // A null or empty url leaves the view as the layout set it, the literal "false" shows the
        // bundled loading image, and any other value is appended to Contact.Ip.IMAGEIP and loaded
        // from there.
        if (!TextUtils.isEmpty(url)) {
            if (url.equals("false")) {
                imageView.setImageResource(R.drawable.loadingimage);
            } else {
                DisplayImageOptionsUtils.getInstance().displayImage(Contact.Ip.IMAGEIP + url, imageView);
            }
        }

    }

    @Override
    public void initClick() {
        imageView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Log.e("SS", "shareUrl = " + shareUrl );
        // When isUrl is false, the news detail screen opens for newId; when true, the share link
        // opens in a web screen, but only if shareUrl is not null.
        if (!isUrl) {
            NewDetailActivity.toActivity(getActivity(), newId);
        } else {

            TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);

            // The field itself is rewritten, so the placeholders are filled only on the first tap,
            // and later taps reuse the finished link.
            if (shareUrl != null) {
                // 替换分享链接中的占位参数
                if (shareUrl.contains("{$device_id$}")) {
                    // getDeviceId needs the READ_PHONE_STATE permission, and answers null from Android 10 on.
                    String deviceId = telephonyManager.getDeviceId();
                    shareUrl = shareUrl.replace("{$device_id$}", deviceId == null ? "" : deviceId);
                }

                if (shareUrl.contains("{$user_id$}")) {
                    // The user id is read at the time of the tap.
                    shareUrl = shareUrl.replace("{$user_id$}", EvePaperApplication.getCurrentUserId());
                }

                ShareWebActivity.toActivity(getActivity(), shareUrl, title);
            }

        }
    }
}
