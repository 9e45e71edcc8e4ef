package rnr.game.thrones.kingdoms.msgbox;

import android.content.DialogInterface;

import rnr.game.thrones.kingdoms.IUnityCaller;

/**
 * A confirmation button: its click reports the confirm type and the button's content to Unity.
 */
public class MsgBoxListener implements DialogInterface.OnClickListener {

	private IUnityCaller mUnityCaller;
	private String mConfirmType;
	private String mContent;

	public MsgBoxListener(IUnityCaller caller, String confirmType, String content) {
		mUnityCaller = caller;
		mConfirmType = confirmType;
		mContent = content;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		mUnityCaller.OnConfirmationResult(mConfirmType, mContent);
	}
}
