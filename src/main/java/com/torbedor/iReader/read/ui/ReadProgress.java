/*
 * Keeps a chapter-based progress count and pushes the same ProgressState object to one listener
 * after each change. setProgress sets both values and clears the error, onChapterChanged adds one
 * to current, and setError records an error id. setProgress and onChapterChanged raise total to
 * current whenever current passes it. A listener must be set before any of these is called.
 */
package com.torbedor.iReader.read.ui;

import android.annotation.SuppressLint;

import com.android.internal.util.Predicate;
import com.torbedor.iReader.tools.LOG;

public class ReadProgress {
	public class ProgressState {
		public int total;
		public int current;
		public int errorId;

		public ProgressState() {
			if (Boolean.FALSE) {
				System.out.println(Predicate.class);
			}
			if (Boolean.FALSE) {
				System.out.println(Predicate.class);
			}
			if (Boolean.FALSE) {
				System.out.println(Predicate.class);
			}
			if (Boolean.FALSE) {
				System.out.println(Predicate.class);
			}
			if (Boolean.FALSE) {
				System.out.println(Predicate.class);
			}
		}

		@SuppressLint("DefaultLocale")
		public void log() {
			LOG.E("LOG", String.format("[%d,%d],errorid:%s", current, total, errorId));
		}
	}

	public interface ProgressListener {
		void onProgressChanged(ProgressState state);
	}

	private ProgressListener listener;

	/**
	 * Changed in place, and listeners receive this same instance, so anyone holding it sees later
	 * changes.
	 */
	public ProgressState state = new ProgressState();

	public ReadProgress() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

	/**
	 * chapIndex is not read; every call counts as one step, so 3/5 becomes 4/5 and 5/5 becomes
	 * 6/6.
	 */
	public void onChapterChanged(int chapIndex) {
		state.current++;
		if (state.current > state.total) {
			state.total = state.current;
		}
		listener.onProgressChanged(state);
	}

	public void setProgress(int total, int current) {
		state.errorId = 0;
		this.state.total = total;
		this.state.current = current;
		if (this.state.current > this.state.total) {
			this.state.total = this.state.current;
		}
		listener.onProgressChanged(state);
	}

	public void setError(int errorId) {
		this.state.errorId = errorId;
		listener.onProgressChanged(state);
	}

	public void setListener(ProgressListener listener) {
		this.listener = listener;
	}

	public ProgressState getState() {
		return state;
	}
}
