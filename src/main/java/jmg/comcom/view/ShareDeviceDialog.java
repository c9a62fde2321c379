/*
 * A dialog that shows a device code as a QR image with a cancel button. setDeviceCode() turns the
 * string into a bitmap through QRCodeUtil.createQRCode at size 300 and puts it in the ImageView.
 * Until it is called the image is empty. The dialog can also be closed with back or an outside
 * touch.
 */
package jmg.comcom.view;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import jmg.comcom.utils.PxUtils;
import jmg.comcom.utils.QRCodeUtil;
import jmg.comcom.yuanda.yuanda.R;

public class ShareDeviceDialog extends Dialog implements View.OnClickListener{
    Context context;
    Window window;
    private Button btnCancle;
    private String deviceCode;
    private ImageView ivShareCode;
    public ShareDeviceDialog(@NonNull Context context) {
        super(context,R.style.dialog);
        this.context = context;
        window = getWindow();
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_share_device, null);
        setContentView(v);
        setWindowLayout(320);
        ivShareCode = (ImageView) v.findViewById(R.id.iv_share_code);
        btnCancle = (Button) v.findViewById(R.id.btn_cancle);
        btnCancle.setOnClickListener(this);
        setCancelable(true);
    }

    /**
     * Renders again on each call, so calling it with another code replaces the image.
     */
    public void setDeviceCode(String deviceCode) {
        this.deviceCode= deviceCode;
        ivShareCode.setImageBitmap(QRCodeUtil.createQRCode(deviceCode,300));
    }

    protected void setWindowLayout(int width){
        WindowManager.LayoutParams param = window.getAttributes();
        param.width = PxUtils.dpToPx(width, context);
        window.setAttributes(param);
    }

    @Override
    public void onClick(View v) {
         if(v == btnCancle){
             cancel();
        }
    }
}
