/*
 * Builds a modal consent dialog whose text embeds two clickable links, one to the user agreement
 * and one to the privacy policy, each opening PreviewHomeActivity with "title" and "url" extras.
 * onCreate assembles the text by appending plain string resources around the two link segments,
 * then enables link clicks. Both buttons dismiss the dialog first and then call the listener, if
 * one is set. Back and outside touches cannot close it. show() resizes the window after it is
 * shown.
 */
package com.talvifen.doorapp.view.homepage;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talvifen.doorapp.R;
import com.talvifen.doorapp.view.preview.activity.PreviewHomeActivity;

public class SecretDialog extends Dialog {

    @BindView(R.id.tv_secret_content)
    TextView tvSecretContent;
    /**
     * Used to inflate the layout, read resources and start the preview activity from the link
     * spans.
     */
    private Context context;
    private OnClickListenerInterface onClickListenerInterface;

    public void setOnClickListenerInterface(OnClickListenerInterface onClickListenerInterface) {
        this.onClickListenerInterface = onClickListenerInterface;
    }

    /**
     * Receives the user's choice. Each button calls exactly one of the two methods, and only if a
     * listener was set.
     */
    public interface OnClickListenerInterface{
        void agree();
        void notAgree();
    }

    /**
     * dismiss runs before the callback, so the listener sees the dialog already closed. Without a
     * listener a tap only dismisses.
     */
    @OnClick({R.id.tv_secret_not_agree, R.id.tv_secret_agree})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_secret_not_agree:
                dismiss();
                if (onClickListenerInterface != null){
                    onClickListenerInterface.notAgree();
                }
                break;
            case R.id.tv_secret_agree:
                dismiss();
                if (onClickListenerInterface != null){
                    onClickListenerInterface.agree();
                }
                break;
            default:
                break;
        }
    }

    public SecretDialog(Context context) {
        super(context, R.style.BottomDialog);
        this.context = context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with a null parent, so window size is not taken from the layout but set in
        // show().
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_secret, null);
        ButterKnife.bind(this, contentView);
        // Append order defines the sentence: left text, agreement link, "and" text, privacy link,
        // right text.
        tvSecretContent.append(context.getResources().getString(R.string.secret_content_left));
        String secretAccount = context.getResources().getString(R.string.secret_content_account);

        Spannable spanableAccount = new SpannableString(secretAccount);
        // The span covers the whole agreement string. EXCLUSIVE_EXCLUSIVE keeps text appended
        // after it from joining the link.
        spanableAccount.setSpan(new ClickableSpan(){
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent();
                intent.setClass(context, PreviewHomeActivity.class);
                intent.putExtra("title","用户协议");
                intent.putExtra("url","https://service.example:4433/download/userAgreement.html");
                context.startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Link color and underline are applied after the default drawing state, so they
                // override it.
                super.updateDrawState(ds);
                ds.setColor(ContextCompat.getColor(context, R.color.text_color_blue));
                ds.setFlags(TextPaint.UNDERLINE_TEXT_FLAG);
            }
        },0,spanableAccount.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvSecretContent.append(spanableAccount);

        tvSecretContent.append(context.getResources().getString(R.string.secret_content_and));

        String secretPrivacy = context.getResources().getString(R.string.secret_content_privacy);

        Spannable spanablePrivacy = new SpannableString(secretPrivacy);
        spanablePrivacy.setSpan(new ClickableSpan(){
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent();
                intent.setClass(context, PreviewHomeActivity.class);
                intent.putExtra("title","隐私政策");
                intent.putExtra("url","https://service.example:4433/download/privacyAgreement.html");
                context.startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ContextCompat.getColor(context, R.color.text_color_blue));
                ds.setFlags(TextPaint.UNDERLINE_TEXT_FLAG);
            }
        },0,spanablePrivacy.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvSecretContent.append(spanablePrivacy);

        tvSecretContent.append(context.getResources().getString(R.string.secret_content_right));
        // Without LinkMovementMethod the ClickableSpans would be drawn but would not receive taps.
        tvSecretContent.setMovementMethod(LinkMovementMethod.getInstance());
        // Both cancel paths are disabled, so the dialog closes only through the two buttons.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        setContentView(contentView);
    }


    @Override
    public void show() {
        super.show();
        // Attributes are changed after super.show so they apply to the window now on screen. The
        // width fills the screen minus 40 px padding on each side of the decor view.
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.gravity = Gravity.CENTER;
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().getDecorView().setPadding(40, 0, 40, 0);
        getWindow().setAttributes(attributes);
    }
}
