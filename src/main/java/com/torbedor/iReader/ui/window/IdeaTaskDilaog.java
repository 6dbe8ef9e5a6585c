/*
 * Shows a centred dialog with a pushed message, an obtain button, a close icon and a checkbox for
 * no longer showing the tip; touching outside the dialog does not close it. Each checkbox change
 * writes its state to SPHelperTemp under key_idea_task_never_tip. Clicking obtain calls the
 * optional IObtainListener and records a draw click event through BEvent. Any click then dismisses
 * the dialog, and dismissal records a close event whenever the checkbox is checked.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.R;

public class IdeaTaskDilaog extends BaseDialog implements View.OnClickListener
{

	public interface IObtainListener{
		void onObtain();
	}

	private CheckBox deleteSourceCheckBox;
	private TextView msgView;
	private TextView obtainView;
	private ImageView closeView;
	private String pushContent;

	private IObtainListener obtainListener;
	
	public IdeaTaskDilaog(Context context, String pushContent, IObtainListener listener){
		super(context, R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert);
		setCanceledOnTouchOutside(false);
		this.pushContent = pushContent;
		this.obtainListener = listener;
	}

	@Override
	protected int getDialogGravity() {
		return Gravity.CENTER;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_idea_task);
		deleteSourceCheckBox = (CheckBox) findViewById(R.id.delete_source_checkbox);
		msgView = (TextView) findViewById(R.id.idea_task_msg);
		obtainView = (TextView) findViewById(R.id.idea_task_obtain);
		closeView = (ImageView) findViewById(R.id.idea_task_close);
		deleteSourceCheckBox.setOnCheckedChangeListener(neverTipListener);
		msgView.setText(pushContent);
		obtainView.setOnClickListener(this);
		closeView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v == obtainView){
			if(obtainListener != null){
				obtainListener.onObtain();
			}
			ArrayMap<String, String> pairs = new ArrayMap<>();
			pairs.put("page_type", "reading");
			pairs.put("page_name", "书籍阅读页");
			pairs.put("cli_res_type", "draw");
			pairs.put("block_type", "window");
			pairs.put("block_name", "想法任务弹窗");
			pairs.put("block_id", "");
			pairs.put("block_pos", "");
			BEvent.clickEvent(pairs, true, null);
		}

		// Both views route here, so obtain and close both end in dismissal. With the checkbox
		// ticked, an obtain click records both the draw event and the close event.
		dismiss();
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// The close event depends only on the checkbox state, not on what triggered the dismissal,
		// and it is sent after super.dismiss() has already run.
		if(deleteSourceCheckBox.isChecked()) {
			ArrayMap<String, String> pairs = new ArrayMap<>();
			pairs.put("page_type", "reading");
			pairs.put("page_name", "书籍阅读页");
			pairs.put("cli_res_type", "close");
			pairs.put("block_type", "window");
			pairs.put("block_name", "想法任务弹窗");
			pairs.put("block_id", "");
			pairs.put("block_pos", "");
			BEvent.clickEvent(pairs, true, null);
		}
	}

	private CompoundButton.OnCheckedChangeListener neverTipListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// The flag is written on every toggle, so unchecking the box before closing sets the
			// stored flag back to false.
			SPHelperTemp.getInstance().setBoolean("key_idea_task_never_tip", isChecked);
		}
	};
}
