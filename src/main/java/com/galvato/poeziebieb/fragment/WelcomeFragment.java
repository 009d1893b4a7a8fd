/*
 * Entry screen of the welcome flow. It sets the toolbar title on resume and, when the login or
 * register button is tapped, pushes a new LoginFragment_ or RegisterBasicsFragment_ on top through
 * WelcomeActivity_.
 */
package com.galvato.poeziebieb.fragment;

import android.support.v4.app.Fragment;

import com.galvato.poeziebieb.activity.WelcomeActivity_;
import com.galvato.vakantiebieb.R;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.fragment_welcome)
public class WelcomeFragment extends Fragment {

    @Override
    public void onResume() {
        super.onResume();
        ((WelcomeActivity_) getActivity()).setToolbar(R.string.welcome_intro_title, true);
    }

    @Click(R.id.welcomeLogin)
    void clickedLogin() {
        ((WelcomeActivity_) getActivity()).addFragmentOnTop(new LoginFragment_());
    }

    @Click(R.id.welcomeRegister)
    void clickedRegister() {
        ((WelcomeActivity_) getActivity()).addFragmentOnTop(new RegisterBasicsFragment_());
    }
}
