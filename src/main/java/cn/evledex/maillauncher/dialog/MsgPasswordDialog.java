/*
 * Dialog that asks the user to type a captcha answer and reports the result through a
 * MsgPasswordListener. Each show clears the input and requests a new captcha image through
 * CaptchaTask. CaptchaCallback stores the agent id and bitmap on the dialog and posts a message to
 * MsgPasswordHandler, which sets the image to the fetched bitmap or to a default drawable.
 * Confirming passes the stored agent id and the typed code to the listener, while the cancel
 * button or the back key report onCancel.
 */
package cn.evledex.maillauncher.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.evledex.maillauncher.login.CaptchaTask;
import cn.evledex.maillauncher.util.NetworkUtils;
import cn.evledex.maillauncher.util.StringUtils;

import mail139.launcher.hd.R;

@SuppressWarnings("deprecation")
public class MsgPasswordDialog extends Dialog implements View.OnClickListener {

	private Activity activity;
	private Context context;
	private String inputCode;
	private EditText captchaInput;
	private ImageView captchaImage;
	private Button okButton;
	private Button cancelButton;
	private TextView refreshButton;
	private TextView tipsText;
	private MsgPasswordListener listener;

	Bitmap captchaBitmap;
	String agentId;

	/**
	 * Created together with the dialog, so it delivers captcha results on the thread that
	 * constructed the dialog.
	 */
	Handler handler = new MsgPasswordHandler(this);
	
	public MsgPasswordDialog(Context context,MsgPasswordListener listener) {
		super(context, R.style.dialogVerify);
		this.context = context;
		// The context must be an Activity; any other Context makes this cast throw
		// ClassCastException.
		activity = (Activity)context;
		this.listener = listener;
		this.setCanceledOnTouchOutside(false);
	}

	private void initViews() {
		refreshButton = (TextView) findViewById(R.id.txt_refresh_valifycodepic);
		captchaImage = (ImageView) findViewById(R.id.img_valifycodepic);
		captchaInput = (EditText) findViewById(R.id.edt_msgvalifycode);
		okButton = (Button) findViewById(R.id.btn_affirmButton);
		cancelButton = (Button)findViewById(R.id.btn_cancel);

		refreshButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		tipsText = (TextView)findViewById(R.id.txt_tips);
		String info = "将你认为正确答案前的<font color=\"#ff7f01\">字母或数字</font>填入框中";
		tipsText.setText(Html.fromHtml(info));

	}

	/**
	 * Called from the handler after CaptchaCallback has set captchaBitmap.
	 */
	final void showCaptcha() {
		captchaImage.setImageBitmap(captchaBitmap);
	}



	final void showDefaultCaptcha() {
		captchaImage.setImageResource(R.drawable.verifycode);
	}

	private void loadCaptcha() {
		// Without a network only a toast is shown, and the previous image stays in place.
		if (!NetworkUtils.isNetworkAvailable(context)) {
			// 网络不好，不再进行操作
			Toast.makeText(context, R.string.msg_net_invaliable, Toast.LENGTH_SHORT).show();
		} else {
			CaptchaTask.create(new CaptchaCallback(this)).start();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		listener.onCancel();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_refresh_valifycodepic:
			loadCaptcha();
			break;
		
		case R.id.btn_cancel:
			listener.onCancel();
			dismiss();
			break;
		case R.id.btn_affirmButton:
			inputCode = this.captchaInput.getText().toString();
			// An empty entry keeps the dialog open and shows a toast; agentId is passed as last
			// stored, which is null if no captcha has loaded yet.
			if (!StringUtils.isEmpty(inputCode)) {
				listener.onComplete(agentId, inputCode);
				dismiss();
			} else {
				Toast.makeText(context, "未输入验证码", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_msgpassword);
		initViews();
	}

	@Override
	public void show() {
		// On the first call super.show runs onCreate, so the views exist before the input is
		// cleared and a captcha is requested.
		super.show();
		captchaInput.setText("");
		loadCaptcha();
	}

}
