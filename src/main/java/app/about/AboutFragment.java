/*
 * Builds the about screen: it inflates the layout, shows a version label and wires a row that
 * opens the user agreement screen. On each resume, that row is shown or hidden according to the
 * device's default time zone ID.
 */
package app.about;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talleto.newpublicapp.R;
import com.talleto.newpublicapp.activity.UserAgreementActivity;

import app.util.ScreenUtils;

import java.util.TimeZone;

public class AboutFragment extends Fragment {

    public View rootView;
    public TextView versionText;
    public RelativeLayout privacyAgreementLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout attributes from the XML are not applied
        // against the container.
        rootView = inflater.inflate(R.layout.fragment_about, null);

        versionText = rootView.findViewById(R.id.tv_version);
        // The label is the localized prefix string followed directly by the version name, with no
        // separator added.
        versionText.setText(getString(R.string.context_version) + ScreenUtils.getVersionName());

        privacyAgreementLayout = rootView.findViewById(R.id.rl_btn_privacy_agreement);
        privacyAgreementLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserAgreementActivity.start(AboutFragment.this.getActivity());
            }
        });

        return rootView;
    }


    @Override
    public void onResume() {
        // Fragment requires the super call here, or the framework throws.
        super.onResume();
        if(privacyAgreementLayout != null){
            // The privacy agreement entry is only shown when the device time zone is Asia/Shanghai
            if(TimeZone.getDefault().getID().equals("Asia/Shanghai")){
                privacyAgreementLayout.setVisibility(View.VISIBLE);
            }else{
                // GONE also frees the row's space in the layout, unlike INVISIBLE.
                privacyAgreementLayout.setVisibility(View.GONE);
            }
        }

    }



}
