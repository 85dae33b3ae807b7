package com.baidu.game.publish.base.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.game.publish.base.Callback;

import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.utils.StringResUtils;

import java.util.LinkedList;

/**
 * An SDK screen: it hosts a stack of view controllers, the top one shown in the layout's
 * bdp_view_container (or as the whole content), and answers its caller once through the three
 * extras ActivityResultLauncher reads. Backing out past the last controller answers RESULT_CANCEL.
 */
public class ViewControllerManager extends Activity {
    public static final String KEY_RESULT_CODE = "intent_key_callback_result_code";
    public static final String KEY_RESULT_DESC = "intent_key_callback_result_desc";
    public static final String KEY_RESULT_EXTRA = "intent_key_callback_extradata";
    /** The user backed out. */
    public static final int RESULT_CANCEL = -20;
    /** The screen could not do what it was opened for. */
    public static final int RESULT_FAILED = -21;

    private final LinkedList<ViewController> controllers = new LinkedList<ViewController>();
    private boolean answered;

    public void showController(ViewController controller) {
        controllers.remove(controller);
        controllers.addFirst(controller);
        View view = controller.getView(this);
        ViewGroup container = (ViewGroup) findViewById(ResourceUtils.getViewId(this, "bdp_view_container"));
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        if (container == null) {
            setContentView(view);
        } else {
            container.removeAllViews();
            container.addView(view);
        }
    }

    /**
     * Destroys the controller; when it was on top the one below shows, and with none left the
     * screen answers RESULT_CANCEL.
     */
    public void closeController(ViewController controller) {
        boolean top = controller == controllers.peekFirst();
        if (!controllers.remove(controller)) {
            return;
        }
        controller.onDestory();
        if (!top) {
            return;
        }
        if (controllers.isEmpty()) {
            answerCancel();
        } else {
            showController(controllers.getFirst());
        }
    }

    public ViewController getTopController() {
        return controllers.peekFirst();
    }

    /**
     * Answers the caller and closes the screen; only the first answer counts.
     */
    public void answer(int code, String desc, Parcelable extra) {
        if (answered) {
            return;
        }
        answered = true;
        Intent data = new Intent();
        data.putExtra(KEY_RESULT_CODE, code);
        data.putExtra(KEY_RESULT_DESC, desc);
        data.putExtra(KEY_RESULT_EXTRA, extra);
        setResult(code == 0 ? RESULT_OK : RESULT_CANCELED, data);
        finish();
    }

    /**
     * Passes on the answer another screen gave; none reads as backing out.
     */
    public void answer(Intent data) {
        if (data == null || !data.hasExtra(KEY_RESULT_CODE)) {
            answerCancel();
            return;
        }
        answer(data.getIntExtra(KEY_RESULT_CODE, RESULT_CANCEL), data.getStringExtra(KEY_RESULT_DESC), data.getParcelableExtra(KEY_RESULT_EXTRA));
    }

    protected void answerCancel() {
        answer(RESULT_CANCEL, StringResUtils.getString(this, "bdp_cancel"), getCancelExtra());
    }

    /**
     * What a back-out answers as extra data; the payment screens give the order back.
     */
    protected Parcelable getCancelExtra() {
        return null;
    }

    /**
     * Shows the layout's input field and its login_btn_next button, labelled with the string of
     * buttonName; a click hands the input's text to the callback.
     */
    protected void showForm(String inputId, String buttonName, final Callback<String> onSubmit) {
        final EditText input = (EditText) findViewById(ResourceUtils.getViewId(this, inputId));
        input.setVisibility(View.VISIBLE);
        TextView button = (TextView) findViewById(ResourceUtils.getViewId(this, "login_btn_next"));
        button.setText(getString(buttonName));
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmit.onResult(0, null, input.getText().toString());
            }
        });
    }

    protected String getString(String name) {
        return StringResUtils.getString(this, name);
    }

    @Override
    public void onBackPressed() {
        ViewController top = getTopController();
        if (top == null) {
            answerCancel();
        } else if (!top.onBackPressed()) {
            closeController(top);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ViewController top = getTopController();
        if (top != null) {
            top.onActivityResultFromController(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        while (!controllers.isEmpty()) {
            controllers.removeFirst().onDestory();
        }
        super.onDestroy();
    }
}
