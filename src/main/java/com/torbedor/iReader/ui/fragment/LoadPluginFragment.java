/*
 * Shows a ball animation and a progress text while a LoadPluginPresenter loads a plugin, and swaps
 * to an error view when loading fails. The presenter is created in the constructor, and the views
 * are looked up in onCreateView, so the view methods work only after that. Tapping the error view
 * hides it, restarts the animation and asks the presenter to load again.
 */
package com.torbedor.iReader.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbedor.iReader.R;
import com.torbedor.iReader.ui.extension.view.BallProgressBar;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.LoadPluginPresenter;

public class LoadPluginFragment extends BaseFragment<LoadPluginPresenter> {

	private BallProgressBar loadingBar;
	private TextView progressText;
	private View errorView;

	/**
	 * Stores the url under the key "url" and hands off to the Bundle factory.
	 */
	public static LoadPluginFragment newInstance(String url) {
		Bundle bundle = new Bundle();
		bundle.putString("url",url);
		return newInstance(bundle);
	}

	public static LoadPluginFragment newInstance(Bundle bundle) {
		LoadPluginFragment f = new LoadPluginFragment();
		// A fresh Bundle receives the caller's entries, so the caller's own Bundle object is not
		// used as the arguments.
		Bundle args = new Bundle();
		args.putAll(bundle);
		f.setArguments(args);
		return f;
	}

	public LoadPluginFragment() {
		// Creating the presenter here means it exists before any lifecycle callback runs.
		setPresenter(new LoadPluginPresenter(this));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.pluginfragment_layout, null);
		loadingBar = (BallProgressBar) view.findViewById(R.id.loading_progressBar);
		loadingBar.startBallAnimation();
		progressText = (TextView) view.findViewById(R.id.progress);
		errorView = view.findViewById(R.id.error);
		return view;
	}

	public void setProgress(String progress) {
		// progressText stays null until onCreateView has run, so early calls are ignored.
		if (progressText != null) {
			progressText.setText(progress);
		}
	}

	/**
	 * Unlike setProgress this has no null check, so it needs onCreateView to have run first.
	 */
	public void showError(final String action) {
		loadingBar.setVisibility(View.GONE);
		loadingBar.stopBallAnimation();
		errorView.setVisibility(View.VISIBLE);
		// Tapping the error view retries loading with the same action
		errorView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				errorView.setVisibility(View.GONE);
				loadingBar.setVisibility(View.VISIBLE);
				loadingBar.startBallAnimation();
				// Retries with the action captured when the error was shown.
				mPresenter.loadPlugin(action);
			}
		});
	}

}
