/*
 * Routes an incoming deep-link URI by its authority. A video link parses the liftID and type query
 * parameters, a traped link opens TrappedWaitingFragment for the yzGuid parameter, and anything
 * else closes the screen. The URI is kept in a field so that dispatchUri can run again later. When
 * no user id is stored, checkLimit sends the user to LoginActivity. The stored link is dispatched
 * again when a SchemeAcitvity event arrives or when a result with code 100 comes back; result code
 * 0 closes this screen.
 */
package com.dalrozo.propertymanagement.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.core.BaseActivity;
import com.dalrozo.propertymanagement.core.EventTag;
import com.dalrozo.propertymanagement.core.FragmentHolderActivity;
import com.dalrozo.propertymanagement.core.MyEvent;
import com.dalrozo.propertymanagement.fragment.trapped.TrappedWaitingFragment;
import com.dalrozo.propertymanagement.model.UserModel;
import com.dalrozo.propertymanagement.util.logger.MyLog;

public class SchemeLandActivity extends BaseActivity {

    /**
     * These are compared with Uri.getAuthority(), the host part of the link, not with its scheme.
     */
    private static final String SCHEME_DOMAIN_VIDEO = "video";
    private static final String SCHEME_DOMAIN_TRAPED = "traped";
    private TextView tvRight;
    private ImageView ivLeft;
    private TextView tvTitle;
    private ImageView ivRight;
    private Uri uri;
    private boolean needFinish = false;
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitivty_sheme);
        ivLeft = (ImageView) findViewById(R.id.iv_left);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvRight = (TextView) findViewById(R.id.tv_right);
        ivRight = (ImageView) findViewById(R.id.iv_right);
        tvTitle.setText("正在跳转");
        ivLeft.setVisibility(View.INVISIBLE);
        if(getIntent() != null){
            uri = getIntent().getData();
            if(uri != null){
                dispatchUri();
            }else{
                MyLog.d("Uri is null");
                finish();
            }
        }
    }

    /**
     * A new intent replaces the stored URI, so any later re-dispatch after login acts on the
     * newest link.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        uri = intent.getData();
        if(uri != null){
            dispatchUri();
        }else{
            MyLog.d("Uri is null");
            finish();
        }
    }

    /**
     * Any exception while parsing or routing is caught here and closes the screen, such as a
     * missing or non-numeric type in a video link.
     */
    private void dispatchUri(){
        try{
            String domain = uri.getAuthority();
            if(TextUtils.equals(SCHEME_DOMAIN_VIDEO,domain)){
                //视频
                gotoViedeo();
            }else if(TextUtils.equals(SCHEME_DOMAIN_TRAPED,domain)){
                //困人
                gotoTraped();
            }else{
                //非法Url直接退出
                finish();
            }
        }catch (Exception e){
            e.printStackTrace();
            MyLog.d("Uri Parse Error");
            finish();
        }
    }

    private void gotoTraped() {
        // The parameter is read before the login check. Nothing is launched until a later
        // dispatchUri call finds a user id stored.
        final String yzGuid = uri.getQueryParameter("yzGuid");
        if(!checkLimit()){
            return;
        }
        FragmentHolderActivity.startFragmentInNewActivity(getHostActivity(), TrappedWaitingFragment.newInstance(yzGuid));
    }

    private boolean checkLimit(){
        //未登录
        if(TextUtils.isEmpty(UserModel.getInstance().getUserId())){
            // Only an empty user id leads here. The REQUESTTAG extra carries the same tag that
            // onMainTheadEvent reacts to by dispatching again.
            Intent intent = new Intent(getHostActivity(), LoginActivity.class);
            intent.putExtra("REQUESTTAG", EventTag.SchemeAcitvity);
            startActivityForResult(intent,1001);
            return false;
        }
        return true;
    }

    private void gotoViedeo() {
        checkLimit();
        final String liftID = uri.getQueryParameter("liftID");
        // Integer.valueOf throws NumberFormatException on a missing or non-numeric type, and that
        // exception reaches the catch in dispatchUri.
        final int type = Integer.valueOf(uri.getQueryParameter("type"));
        this.type = type;
    }

    @Override
    public void onMainTheadEvent(MyEvent event) {
        super.onMainTheadEvent(event);
        switch(event.getTag()){
            case SchemeAcitvity:
                dispatchUri();
                break;
            default:
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on the result code alone. 0, the value of RESULT_CANCELED, closes the screen;
        // 100 retries the stored link; any other code leaves the screen as it is.
        switch(resultCode){
            case 0:
                finish();
                break;
            case 100:
                dispatchUri();
                break;
        }
    }
}
