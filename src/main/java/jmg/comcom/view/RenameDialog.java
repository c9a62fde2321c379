/*
 * A modal dialog that asks for a new device name. OK trims the input, ignores it if empty, warns
 * if it exceeds 11 characters, and otherwise hands it to RenameListener. The dialog stays open
 * after a valid name, so the listener decides when to close it. Cancel clears the field and
 * cancels the dialog.
 */
package jmg.comcom.view;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import jmg.comcom.bean.DeviceListModel;
import jmg.comcom.utils.PxUtils;
import jmg.comcom.utils.Utils;
import jmg.comcom.yuanda.yuanda.R;

public class RenameDialog extends Dialog implements View.OnClickListener{
    private Button btnCommit;
    private Button btnCancle;
    private EditText edRename;
    Context context;
    Window window;
    RenameListener listener;
    DeviceListModel device;

    public RenameDialog(@NonNull Context context, DeviceListModel device,RenameListener listener) {
        super(context,R.style.dialog);
        this.context = context;
        this.device = device;
        this.listener = listener;
        window = getWindow();
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_rename, null);
        setContentView(v);
        setWindowLayout(320);
        edRename = (EditText) v.findViewById(R.id.ed_user);
        btnCommit = (Button) v.findViewById(R.id.btn_ok);
        btnCancle = (Button) v.findViewById(R.id.btn_cancle);
        btnCancle.setOnClickListener(this);
        btnCommit.setOnClickListener(this);
        // The back key and outside touches cannot close it; only the cancel button or the
        // listener's code can.
        setCancelable(false);
    }


    protected void setWindowLayout(int width){
        WindowManager.LayoutParams param = window.getAttributes();
        param.width = PxUtils.dpToPx(width, context);
        window.setAttributes(param);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_ok:
                // Leading and trailing spaces do not count toward the limit. For example, "
                // Kitchen  " trims to "Kitchen", 7 characters, and is accepted; a 12-character
                // name shows the toast and is not passed on.
                String newName = edRename.getText().toString().trim();
                if(!TextUtils.isEmpty(newName)){
                    if(newName.length()>11){
                        Utils.showToast(context,"长度超过11");
                    }else{
                        listener.resetName(newName);
                    }

                }
                break;
            case R.id.btn_cancle:
                // Clears the field so reopening the same instance starts empty.
                edRename.setText("");
                cancel();
                break;
        }
    }
    public interface RenameListener{
        void resetName(String string);
    }
}
