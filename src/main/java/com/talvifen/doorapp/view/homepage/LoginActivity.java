/*
 * Runs the app's launch and login screen: a first-run agreement dialog, a welcome stage, an
 * optional cached full-screen ad with a five-second skip countdown, a three-page guide on first
 * run, then either automatic login through the injected presenter or a login form with
 * account/password and WeChat sign-in. The welcome sequence moves forward each time
 * welcomeRunnable runs on mHandler. Shared flags such as isWelcomeFinish, isLoginSuccess,
 * isGranted and isNeedCheckVersion let a login result that arrives early wait until the welcome
 * stage ends. On launcher starts with permission granted, the H5 offline package version is
 * checked, and a newer package is downloaded, before the welcome stage advances. A completed login
 * calls H5Util.skipToCordovaView and finishes this activity.
 */
package com.talvifen.doorapp.view.homepage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.talvifen.doorapp.BuildConfig;
import com.talvifen.doorapp.R;
import com.talvifen.doorapp.application.EbeiApplication;
import com.talvifen.doorapp.domain.User;
import com.talvifen.doorapp.domain.dao.UserDao;
import com.talvifen.doorapp.http.EbeiErrorCode;
import com.talvifen.doorapp.http.HttpListener;
import com.talvifen.doorapp.http.HttpService;
import com.talvifen.doorapp.http.model.AddLogBean;
import com.talvifen.doorapp.http.service.HttpCommonServiceRx;
import com.talvifen.doorapp.util.DownloadUtils;
import com.talvifen.doorapp.util.FileUtils;
import com.talvifen.doorapp.util.H5Util;
import com.talvifen.doorapp.util.MtaUtil;
import com.talvifen.doorapp.util.PublicUtil;
import com.talvifen.doorapp.view.BaseActivity;
import com.talvifen.doorapp.view.homepage.bean.UpdateBean;
import com.talvifen.doorapp.view.homepage.mvppresenter.LoginPresenterModule;
import com.talvifen.doorapp.view.homepage.mvpview.DaggerLoginComponent;
import com.talvifen.doorapp.view.homepage.mvpview.LoginContract;
import com.talvifen.doorapp.wechat.WechatShareManager;
import com.talvifen.library.ui.dialog.CommonAlertDialogFragment;
import com.talvifen.library.util.CommonUtil;
import com.talvifen.library.util.FileUtil;
import com.talvifen.library.util.SPManager;
import com.talvifen.library.util.StringUtil;
import com.talvifen.library.util.ViewUtil;
import com.tencent.smtt.sdk.QbSdk;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import me.relex.circleindicator.CircleIndicator;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Retrofit;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity implements LoginContract.View {

    /**
     * Set by showProgress and closed by dismissProgress; each showProgress call replaces the
     * reference, so only the latest dialog is tracked.
     */
    private CommonAlertDialogFragment mProgressDialog;//进度条

    private Context mContext;

    TextView btnLogin;// 登录
    EditText etUserName;// 用户名
    EditText etPassword;// 密码
    ImageView mAdvertisementImage;
    View mAdvertisementView;
    TextView mTimeCountText;
    /**
     * Ad countdown; it is non-null only while an ad is on screen, and the click handlers and
     * onDestroy use that to tell whether a countdown is still running.
     */
    private CountDownTimer timer;

    private String mAction;
    View welcomeView;//欢迎页面

    RelativeLayout loginFrame;//登录页面

    /**
     * Id of the ad behind the image. It is restored from preferences when a cached ad is shown and
     * set again when the server ad list is parsed; loginSuccess opens commodityDetail/gmId after
     * an ad tap.
     */
    private String gmId;
    //引导界面
    @BindView(R.id.guide_page) RelativeLayout guidePage;
    @BindView(R.id.viewpager)
    ViewPager viewpager;
    @BindView(R.id.indicator)
    CircleIndicator indicator;//显示指示小圆点
    NumberProgressBar pbProgress;
    TextView tvProgress;
    private PagerAdapter adapter;
    /**
     * Guide page images loaded from the APK assets; initIndicator builds one pager page per entry,
     * and only the last page gets a visible next button.
     */
    private String[] images={"file:///android_asset/images/img_loading_one.png","file:///android_asset/images/img_loading_two.png",
            "file:///android_asset/images/img_loading_three.png"};
    /**
     * Filled once per initIndicator call and read by the pager adapter by position, so its order
     * is the page order.
     */
    private List<View> mViewList=new ArrayList<>();

    /**
     * Read once in onCreate, default true. It stays true for the life of this activity even after
     * the user agrees, which is how welcomeRunnable knows to show the guide pages on this first
     * run.
     */
    private boolean mShowSecret;//是否显示用户协议

    private boolean isHomeShowVersionDialog = false;//是否在首页显示版本对话框

    /**
     * Becomes true when the welcome/ad stage ends; until then loginSuccess and showLoginFrame only
     * record state and leave the screen alone.
     */
    private boolean isWelcomeFinish = false;//欢迎界面是否完成
    private boolean isViewInitFinish = false;//是否初始化页面完成
    /**
     * Lets showLoginLayout finish a login that completed during the welcome stage.
     */
    private boolean isLoginSuccess = false;//是否登录成功

    /**
     * 是否退出登录
     */
    private boolean isLogout;

    /**
     * 是否点击广告
     */
    private boolean isAdvertisementClick;

    /**
     * 是否允许加载广告
     */
    private boolean isLoadAdvertisement;

    /**
     * Set when the login form is shown before the permission result is known, so
     * onPermissionResult can run the version check later.
     */
    private boolean isNeedCheckVersion = false;
    /**
     * Guard that limits checkVersion to one PublicUtil.checkVersionOnce call per activity
     * instance.
     */
    private boolean isCheckVersinFinish = false;

    private boolean isGranted = false;
    /**
     * Created with the no-argument constructor while the activity is built, so it is bound to the
     * main thread and every welcomeRunnable post runs there.
     */
    private Handler mHandler = new Handler();


    private Context context;
    @Inject
    LoginContract.Presenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The bundle is created when there is no saved state so the IS_FIT_STATUS_BAR flag can
        // always be handed to BaseActivity.onCreate.
        if (null == savedInstanceState) {
            savedInstanceState = new Bundle();
        }
        savedInstanceState.putBoolean("IS_FIT_STATUS_BAR", false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ebei_activity_login);
        this.context=this;
        ButterKnife.bind(this);
        // Dagger builds the presenter with this activity as its LoginContract.View, so the
        // presenter's results come back through the View methods below.
        DaggerLoginComponent.builder().loginPresenterModule(new LoginPresenterModule(this)).build().inject(this);
        mContext = this;
        mShowSecret = SPManager.getInstance(LoginActivity.this).get("showSecret", true);
        // The agreement dialog is shown on first run; the normal startup runs only after agree,
        // and notAgree closes the screen without registering the receiver.
        if (mShowSecret) {
            SecretDialog secretDialog = new SecretDialog(this);
            secretDialog.show();
            secretDialog.setOnClickListenerInterface(new SecretDialog.OnClickListenerInterface() {
                @Override
                public void notAgree() {
                    finish();
                }

                @Override
                public void agree() {
                    doPermission();
                    // The flag is stored so later launches take the else branch directly; the X5
                    // web environment is initialised only in this first-run path.
                    SPManager.getInstance(LoginActivity.this).put("showSecret", false);
                    QbSdk.initX5Environment(context, cb);
                    MtaUtil.startMTA(LoginActivity.this);
                    if (!CommonUtil.isNetworkAvailable(LoginActivity.this)) {
                        ViewUtil.toastMsg(LoginActivity.this, R.string.ebei_network_disconnect);
                    }
                    EbeiApplication.removeAllDialog();
                    Intent intent = getIntent();
                    if (intent != null) {
                        // isLogout has to be read before initView, because initView picks between
                        // auto-login and the login form from it.
                        isLogout = intent.getBooleanExtra("isLogout", false);
                    }
                    startLog();
                    initView();
                    // The receiver is registered last, after initView; a declined agreement leaves
                    // it unregistered.
                    registerBroadCast();
                }
            });
        } else {
            doPermission();
            MtaUtil.startMTA(this);
            if (!CommonUtil.isNetworkAvailable(this)) {
                ViewUtil.toastMsg(this, R.string.ebei_network_disconnect);
            }
            EbeiApplication.removeAllDialog();
            Intent intent = getIntent();
            if (intent != null) {
                isLogout = intent.getBooleanExtra("isLogout", false);
            }
            startLog();
            initView();
            registerBroadCast();
        }

    }

    /**
     * Sends an app-start log entry for the stored current user; it is skipped when nobody is
     * stored, and all three callbacks are empty, so the outcome has no effect on this screen.
     */
    private void startLog(){
        User user = EbeiApplication.getCurrentUser();
        if (user != null) {
            Retrofit gsonRetrofit = HttpService.getInstance().getRxGsonRetrofit();
            HttpCommonServiceRx gsonCommonServiceRx = gsonRetrofit.create(HttpCommonServiceRx.class);
            HashMap<String, String> params = new HashMap<>();
            Call<ResponseBody> call = gsonCommonServiceRx.appStartAddLog(user.getUserId(),params);
            HttpService.getInstance().executeHttp(context, call, new HttpListener<AddLogBean>() {
                @Override
                public void onStart() {

                }

                @Override
                public void onError(EbeiErrorCode errorCode) {

                }

                @Override
                public void onSuccess(AddLogBean value) {

                }
            }, AddLogBean.class, false);
        }

    }


    @SuppressLint("NonConstantResourceId")
    @OnClick({R.id.btnLoginWX,R.id.advertisementImage,R.id.timeCountText,R.id.btnLogin,
            R.id.tvRegister,R.id.tvForgetPassword})
    void onClick(View v) {
        switch(v.getId()){
            // The account is checked before the password; an empty field shows its own toast and
            // stops before the presenter is called.
            case R.id.btnLogin:
                if (StringUtil.isStringNullOrEmpty(etUserName.getText().toString())) {
                    ViewUtil.toastMsg(this, R.string.ebei_login_account_null);
                    return;
                }
                if (StringUtil.isStringNullOrEmpty(etPassword.getText().toString())) {
                    ViewUtil.toastMsg(this, R.string.ebei_login_password_null);
                    return;
                }
                presenter.doLogin(etUserName.getText().toString(), etPassword.getText().toString());
                break;
            // WeChat must be installed first. The authorization code comes back later through the
            // ACTION_WEIXIN_LOGIN broadcast handled by mBroadcastReceiver.
            case R.id.btnLoginWX:
                if (!WechatShareManager.getInstance(mContext).isWeixinAvilible(mContext)) {
                    ViewUtil.toastMsg(mContext, "请安装微信");
                    return;
                }
                getWeiXinCode();
                break;
            case R.id.advertisementImage:
                // A tap on the ad also sets isAdvertisementClick, so loginSuccess skips its toast
                // and opens the ad's commodity detail page.
                isLoadAdvertisement = true;
                isAdvertisementClick = true;
                // Only the first tap while the countdown runs advances the welcome stage; timer is
                // nulled, so later taps do nothing.
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                    mHandler.post(welcomeRunnable);
                }
                break;
            case R.id.timeCountText:
                isLoadAdvertisement = true;
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                    mHandler.post(welcomeRunnable);
                }
                break;
            case R.id.tvRegister:
                // Request code 1 is shared with the WeChat bind flow; onActivityResult closes this
                // screen when either returns RESULT_OK, while request 2 gets no handling.
                startActivityForResult(new Intent(this, RegisterActivity.class), 1);
                break;
            case R.id.tvForgetPassword:
                startActivityForResult(new Intent(this, ForgetPassordActivity.class), 2);
                break;
            default:
                break;
        }
    }

    /**
     * Callback for QbSdk.initX5Environment; both methods only log.
     */
    QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
        @Override
        public void onViewInitFinished(boolean arg0) {
            //x5内核初始化完成的回调
            Log.e("QPIApplication", " onViewInitFinished is " + arg0);
        }

        @Override
        public void onCoreInitFinished() {
            Log.e("QPIApplication", " onCoreInitFinished");
        }
    };

    private void initView() {
        PublicUtil.initStatusBar(this, R.color.ebei_transparent);
        ((TextView)findViewById(R.id.tv_title_tag)).getPaint().setFakeBoldText(true);
        // LoadingCount is written as 1 here and again in initIndicator.
        SPManager.getInstance(LoginActivity.this).put("LoadingCount", 1);
        //判断账号是否在其他客户端登录
        final boolean isLoginOffline = SPManager.getInstance(LoginActivity.this).get("isLoginOffline", true);
        boolean isLoginOfflineRemind = SPManager.getInstance(LoginActivity.this).get("isLoginOfflineRemind", true);
        // A stored false means the account was signed out by another client; the flag is reset to
        // true first so the notice is shown only once, and its only button logs out.
        if(!isLoginOfflineRemind){
            SPManager.getInstance(LoginActivity.this).put("isLoginOfflineRemind", true);
            final Context context = EbeiApplication.getContext();
            // The dialog is built on the application context rather than this activity.
            CommonAlertDialogFragment dialog = ViewUtil.getAlertDialog(context, "", context.getString(R.string.login_with_another_client), new CommonAlertDialogFragment.OnBtnClickListener() {
                        @Override
                        public void onClick(View v, CommonAlertDialogFragment dialog) {
                            ViewUtil.dismissDialog(dialog);
                            PublicUtil.doLogout(context);
                        }
                    },
                    null, "", "");
            dialog.setCancelButtonVisible(false);
            ViewUtil.showCommonDialog(context, dialog);
            loginFrame.setVisibility(View.VISIBLE);
        }else if(isLogout || isLoginOffline){
            showUserAccount(SPManager.getInstance(EbeiApplication.getTopActivity()).get("userAccount", ""), "");
            showLoginFrame();
        } else {
            loginFrame.setVisibility(View.GONE);
            // The form stays hidden while the presenter tries a stored login; its answer arrives
            // as loginSuccess or showLoginFrame.
            presenter.autoLogin(this);
        }

    }

    /**
     * Queries the H5 offline package for BuildConfig.h5Code, then either downloads a newer package
     * or sets up the H5 URL from what is present; each path that reaches the end posts
     * welcomeRunnable and calls loadAdvertisement.
     */
    private void getH5CodeInfo() {
        Retrofit gsonUpdateInfoRetrofit = HttpService.getInstance().getRxUpdateInfoGsonRetrofit();
        HttpCommonServiceRx rx = gsonUpdateInfoRetrofit.create(HttpCommonServiceRx.class);
        Call<ResponseBody> call = rx.getH5UpdateInfo(BuildConfig.h5Code);
        HttpService.getInstance().executeHttp(context, call, new HttpListener<UpdateBean>() {
            @Override
            public void onStart() {
                showProgress(context.getString(R.string.ebei_login_doing));
            }

            @Override
            public void onError(EbeiErrorCode errorCode) {
                dismissProgress();
                H5Util h5Util = new H5Util(LoginActivity.this);
                // After a failed query the extracted package folder for h5Code is deleted before
                // initH5Url runs.
                FileUtil.deleteFile(new File(CommonUtil.getFile(mContext, BuildConfig.h5Code) + File.separator + BuildConfig.h5Code));
                h5Util.initH5Url();
                mHandler.postDelayed(welcomeRunnable,2000);
                loadAdvertisement();
            }

            @Override
            public void onSuccess(UpdateBean value) {
                dismissProgress();
                String savedVersion = SPManager.getInstance(context).get("updateVersion", "");
                // oldVersion is the larger, by String.compareTo, of the built-in h5Version and the
                // version saved after the last download.
                String oldVersion = BuildConfig.h5Version.compareTo(savedVersion) < 0 ? savedVersion : BuildConfig.h5Version;//对比默认版本号
                // The server version is compared as h5Code + "-" + version with String.compareTo,
                // character by character; for example a stored "abc-1.2" against server version
                // 1.3 gives "abc-1.3", which sorts higher at the final digit, so the package is
                // downloaded.
                if (value.getRetData().getAppPack() != null && oldVersion.compareTo(BuildConfig.h5Code + "-" + value.getRetData().getAppPack().getVersion()) < 0) {//更新版本号
                    DownloadUtils downUtils = new DownloadUtils(LoginActivity.this, value.getRetData().getAppPack().getPackageUrl());
                    downUtils.downloadFile(value.getRetData().getAppPack().getPackageUrl(), BuildConfig.h5Code, BuildConfig.h5Code, new DownloadUtils.DownloadListener() {
                        @Override
                        public void onStart() {
                            tvProgress.setVisibility(View.VISIBLE);
                            tvProgress.setText("正在更新:0%");
                        }

                        @Override
                        public void onProgress(long currentLength) {
                            // The progress text shows only the bytes received so far, formatted,
                            // followed by /0.
                            tvProgress.setText(FileUtils.formatFileLen(currentLength) + "/0");
                        }

                        @Override
                        public void onFinish(String path) {
                            // The new version is saved only after the download finishes, and the
                            // welcome stage then advances after 300 ms instead of the usual 2 s.
                            SPManager.getInstance(context).put("updateVersion", BuildConfig.h5Code + "-" + value.getRetData().getAppPack().getVersion());
                            mHandler.postDelayed(welcomeRunnable, 300);
                            loadAdvertisement();
                        }

                        @Override
                        public void onFailure() {
                            Toast.makeText(LoginActivity.this, "离线包下载失败，请退出后重新下载", Toast.LENGTH_LONG).show();
                            // Clearing the saved version makes the next launch compare against the
                            // built-in h5Version again, so the download is retried.
                            SPManager.getInstance(context).put("updateVersion", "");
                        }
                    });
                } else {
                    H5Util h5Util = new H5Util(LoginActivity.this);
                    // When the saved version is older than the built-in one, the built-in version
                    // is recorded and the extracted package folder is deleted before the URL is
                    // set up.
                    if (savedVersion.compareTo(BuildConfig.h5Version) < 0) {
                        SPManager.getInstance(context).put("updateVersion", BuildConfig.h5Version);
                        FileUtil.deleteFile(new File(CommonUtil.getFile(mContext, BuildConfig.h5Code) + File.separator + BuildConfig.h5Code));
                    }
                    h5Util.initH5Url();
                    // The 2 s delay keeps the welcome view up; loadAdvertisement right after may
                    // cancel this post and show a cached ad instead.
                    mHandler.postDelayed(welcomeRunnable,2000);
                    loadAdvertisement();
                }
            }
        }, UpdateBean.class, false);
    }

    private void checkVersion() {
        if (isCheckVersinFinish) {
            return;
        }
        isCheckVersinFinish = true;
        PublicUtil.checkVersionOnce(this);
    }

    @Override
    public void onPermissionResult(boolean isGranted) {
        super.onPermissionResult(isGranted);
        // Stored for loginSuccess and showLoginLayout, which choose the H5 path and the timing of
        // the version check from it.
        this.isGranted = isGranted;
        Intent intent = getIntent();
        if (intent != null) {
            mAction = intent.getAction();
        }
        // Any start other than ACTION_MAIN skips the welcome stage: the flag is set, the view is
        // hidden, and loadAdvertisement posts welcomeRunnable at once.
        if (mAction == null || !(Intent.ACTION_MAIN.equals(mAction))) {
            isWelcomeFinish = true;
            welcomeView.setVisibility(View.GONE);
            loadAdvertisement();
        }else{
            // Only a launcher start with permission granted checks the H5 package; without
            // permission the welcome view is held for 2 s.
            if(isGranted){
                getH5CodeInfo();
            }else{
                mHandler.postDelayed(welcomeRunnable,2000);
                loadAdvertisement();
            }
        }
        // Runs the version check that showLoginLayout deferred because the permission result was
        // not yet known.
        if (isNeedCheckVersion) {
            checkVersion();
        }
    }

    /**
     * 初始化Indicator
     */
    private void initIndicator() {
        SPManager.getInstance(LoginActivity.this).put("LoadingCount", 1);
        // Each page has its next button wired to post welcomeRunnable, but the button is visible
        // only on the last page; the guide can therefore only be left from its final page.
        for(int i=0;i<images.length;i++) {
            View view= LayoutInflater.from(this).inflate(R.layout.layout_loading_page,null);
            ImageView ivLoadingPage=view.findViewById(R.id.iv_loading_page);
            TextView tvGoNext=view.findViewById(R.id.tv_go_next);
            Glide.with(this)
                    .load(images[i])
                    .into(ivLoadingPage);
            if(i==images.length-1){
                tvGoNext.setVisibility(View.VISIBLE);
            }else{
                tvGoNext.setVisibility(View.GONE);
            }
            tvGoNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                  mHandler.post(welcomeRunnable);
                }
            });
            mViewList.add(view);
        }
        // view 适配器
        adapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return mViewList.size();
            }

            // Pages are inflated once and reused, so the adapter only attaches and detaches the
            // stored view; isViewFromObject can then compare by identity.
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(mViewList.get(position));
                return mViewList.get(position);
            }
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(mViewList.get(position));
            }
            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view==object;
            }
        };
        viewpager.setAdapter(adapter);
        indicator.setViewPager(viewpager);
        // 注册数据观察者，页数变化时更新Indicator
        adapter.registerDataSetObserver(indicator.getDataSetObserver());
        welcomeView.setVisibility(View.GONE);
        guidePage.setVisibility(View.VISIBLE);
    }

    /**
     * Ends the welcome stage. If login already succeeded, loginSuccess completes it with the
     * version dialog moved to the home page; otherwise the form is shown and the version check
     * runs now or, without permission, from onPermissionResult.
     */
    public void showLoginLayout() {
        isWelcomeFinish = true;
        if (isLoginSuccess) {
            isHomeShowVersionDialog = true;
            loginSuccess();
        } else {
            guidePage.setVisibility(View.GONE);
            showLoginFrame();
            isHomeShowVersionDialog = false;
            isNeedCheckVersion = true;
            if (isGranted) {
                checkVersion();
            }
        }
    }

    /**
     * Called when the welcome delay, ad countdown, skip or guide button fires; several of these
     * can post it, and some paths remove pending posts first.
     */
    private Runnable welcomeRunnable = new Runnable() {

        @Override
        public void run() {
            // 首次启动（尚未同意协议时）欢迎页结束后先显示引导页，由最后一页的按钮进入
            if (mShowSecret && guidePage.getVisibility() != View.VISIBLE) {
                initIndicator();
                return;
            }
            showLoginLayout();
        }
    };

    @Override
    public void showProgress(String msg) {
        // The message argument is not shown; every call displays the plain progress dialog.
        mProgressDialog = ViewUtil.showProgressDialog(this);
    }

    @Override
    public void dismissProgress() {
        ViewUtil.dismissDialog(mProgressDialog);
    }

    @Override
    public void showLoginResult(String msg) {
        if (!StringUtil.isStringNullOrEmpty(msg)) {
            ViewUtil.toastMsg(this, msg);
        }
    }

    /**
     * Records the result first, so a login that finishes during the welcome stage returns early
     * here and is completed later by showLoginLayout.
     */
    @Override
    public void loginSuccess() {
        isViewInitFinish = true;
        isLoginSuccess = true;
        HttpService.getInstance().resetHttp();
        if (!isWelcomeFinish) {
            return;
        }
        // A registered tokenValidDialog stops navigation, leaving that dialog in charge.
        if (EbeiApplication.getDialog("tokenValidDialog") != null) {
            return;
        }
        if (!isAdvertisementClick) {
            ViewUtil.toastMsg(this, R.string.ebei_login_success, 500);
        }
        MtaUtil.doLogin(this, etUserName.getText().toString());

        // With permission, the home page receives isHomeShowVersionDialog in its bundle and an ad
        // tap then opens commodityDetail/gmId; without permission initH5Url is called before
        // opening the home page with no bundle.
        if (isGranted) {
            H5Util h5Util = new H5Util(mContext);
            Bundle bundle = new Bundle();
            bundle.putBoolean("isHomeShowVersionDialog", isHomeShowVersionDialog);
            h5Util.skipToCordovaView(null, bundle, false);
            if (isAdvertisementClick) {
                h5Util.skipToCordovaView("commodityDetail/" + gmId);
            }
        } else {
            H5Util h5Util = new H5Util(this);
            h5Util.initH5Url();
            h5Util.skipToCordovaView(null, null, false);
        }
        // RESULT_OK tells a caller that started this screen for a result that login finished.
        setResult(Activity.RESULT_OK, null);
        finish();
    }


    @Override
    public void setIsHomeShowVersionUpdateDialog(boolean isShowVersionDialog) {
        isHomeShowVersionDialog = isShowVersionDialog;
    }

    @Override
    public void showLoginFrame() {
        // Sets isLoadAdvertisement and clears isLoginSuccess, so a later showLoginLayout shows the
        // form instead of completing a login.
        isViewInitFinish = true;
        isLoginSuccess = false;
        isLoadAdvertisement = true;
        // During the welcome stage only the state is recorded; showLoginLayout shows the form
        // afterwards.
        if (!isWelcomeFinish) {
            return;
        }
        welcomeView.setVisibility(View.GONE);
        loginFrame.setVisibility(View.VISIBLE);
    }

    @Override
    public void showUserAccount(String userAccount, String userPassword) {
        etUserName.setText(StringUtil.getDefaultString(userAccount));
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Handles the app-exit broadcast, the WeChat code and the profile-completion
            // broadcast; the exit and completion actions close this screen.
            if ("com.gzbfdc.community.ACTION_EXIT_APP".equals(action)) {
                finish();
            } else if ("com.gzbfdc.community.ACTION_WEIXIN_LOGIN".equals(action)) {
                if (intent != null) {
                    String weChatCode = intent.getStringExtra("weChatCode");
                    // A WeChat broadcast without a code counts as a failed login and sends nothing
                    // to the server.
                    if (StringUtil.isStringNullOrEmpty(weChatCode)) {
                        ViewUtil.toastMsg(mContext, R.string.ebei_login_failure);
                        return;
                    }
                    doWeiXinLogin(weChatCode);
                }
            }else if("userInfoCompleteSuccess".equals(action)){
                finish();
            }
        }

    };

    private void registerBroadCast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.gzbfdc.community.ACTION_EXIT_APP");
        filter.addAction("com.gzbfdc.community.ACTION_WEIXIN_LOGIN");
        filter.addAction("userInfoCompleteSuccess");
        // On API 33 and above the receiver is registered as not exported, so broadcasts from other
        // apps cannot reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mBroadcastReceiver, filter);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 covers both registration and the WeChat bind screen; either finishing with
        // RESULT_OK closes the login screen.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            finish();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending welcome posts and the countdown are stopped so they cannot run against a
        // destroyed activity.
        mHandler.removeCallbacks(welcomeRunnable);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        try {
            unregisterReceiver(mBroadcastReceiver);
        } catch (IllegalArgumentException e) {
            // 未同意协议就退出时接收器尚未注册
        }
    }

    /**
     * Launcher starts may show the cached ad; other starts advance at once, after removing any
     * delayed welcome post so it cannot run a second time.
     */
    private void loadAdvertisement() {
        if (mAction != null && Intent.ACTION_MAIN.equals(mAction)) {
            loadAdvertisementFromLocal();
        } else {
            isLoadAdvertisement = true;
            mHandler.removeCallbacks(welcomeRunnable);
            mHandler.post(welcomeRunnable);
        }
        // 取服务器的广告，供下次启动显示
        loadAdvertisementFromWeb();
    }

    private void loadAdvertisementFromWeb() {
        Retrofit gsonRetrofit = HttpService.getInstance().getRxGsonRetrofit();
        HttpCommonServiceRx gsonCommonServiceRx = gsonRetrofit.create(HttpCommonServiceRx.class);
        Map<String, String> params = new HashMap<>();
        // The ad request is scoped by the projectId stored in preferences, or an empty string when
        // none is stored.
        params.put("projectId", SPManager.getInstance(mContext).get("projectId",""));
        params.put("recommendType", "ad_startPage");
        Call<ResponseBody> call = gsonCommonServiceRx.getAPPAdvertisement(HttpService.generateParams(params), HttpService.generateHeaders(params));
        HttpService.getInstance().executeHttp(mContext, call, new HttpListener<String>() {
            @Override
            public void onStart() {

            }


            @Override
            public void onError(EbeiErrorCode errorCode) {

            }

            @Override
            public void onSuccess(String value) {
                if (StringUtil.isStringNullOrEmpty(value)) {
                    return;
                }
                String advertisementUrlT = "";
                // Only the first element of data is used. Parse errors are swallowed, leaving the
                // URL empty, and the method then returns without downloading.
                try {
                    JSONObject json = new JSONObject(value);
                    JSONArray array = json.optJSONArray("data");
                    if (array!=null&&array.length()>0) {
                        JSONObject object = array.optJSONObject(0);
                        advertisementUrlT = object.optString("picture");
                        gmId = object.optString("gmId");
                    }
                } catch (Exception e) {
                }
                final String advertisementUrl = advertisementUrlT;
                if (StringUtil.isStringNullOrEmpty(advertisementUrl)) {
                    return;
                }
                // The file name is the part after the last slash, with .jpg added when it has no
                // dot; for example a path ending in /a/banner gives banner.jpg, while one ending
                // in /a/ad.gif is kept as ad.gif.
                String fileName = advertisementUrl;
                if (advertisementUrl.contains("/")) {
                    String lastFileName = advertisementUrl.substring(advertisementUrl.lastIndexOf("/"));
                    if (lastFileName.length() > 0) {
                        fileName = lastFileName.substring(1);
                    }
                }
                if (!fileName.contains(".")) {
                    fileName += ".jpg";
                }
                final String advertisementUrlOld = SPManager.getInstance(mContext).get("advertisementUrl", "");
                // The image is saved under the external cache folder welcome, where
                // loadAdvertisementFromLocal reads it on a later launcher start.
                final String savePath = CommonUtil.getExternalCacheFile(mContext, "welcome") + File.separator + fileName;

                HttpService.getInstance().downloadFile(mContext, new HttpListener<String>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onError(EbeiErrorCode errorCode) {
                        mHandler.sendEmptyMessage(-1);
                    }

                    @Override
                    public void onSuccess(String filePath) {
                        // The URL, file path and id are stored together only after a successful
                        // download, so the next launch shows a complete cached ad.
                        if (!advertisementUrl.equals(advertisementUrlOld)) {
                            FileUtil.deleteFile(advertisementUrlOld);
                        }
                        SPManager.getInstance(mContext).put("advertisementUrl", advertisementUrl);
                        SPManager.getInstance(mContext).put("advertisementFile", savePath);
                        SPManager.getInstance(mContext).put("advertisementId", gmId);
                    }
                }, null, advertisementUrl, savePath);
            }
        }, String.class, false);
    }

    @SuppressLint("CheckResult")
    private void loadAdvertisementFromLocal() {
        // Shows the ad saved by a previous launch; nothing fetched during this launch is shown
        // until the next one.
        String advertisementPath = SPManager.getInstance(mContext).get("advertisementFile", "");
        if (FileUtil.fileExist(advertisementPath)) {
            // Cancels the pending 2 s welcome post, so the countdown alone decides when the
            // welcome stage ends.
            mHandler.removeCallbacks(welcomeRunnable);
            gmId = SPManager.getInstance(mContext).get("advertisementId","");
            DrawableTypeRequest<String> drawableTypeRequest = Glide.with(this).load(advertisementPath);
            if ("image/gif".equals(PublicUtil.getMimeType(advertisementPath))) {
                drawableTypeRequest.asGif();
            }
            // The target height adds the status bar height to the screen height so the
            // center-cropped image also fills the transparent status bar area.
            drawableTypeRequest.override(ViewUtil.getScreenSize((Activity) mContext).widthPixels, ViewUtil.getScreenSize((Activity) mContext).heightPixels + ViewUtil.getStatusBarHeight(mContext))
                    .dontAnimate().centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(mAdvertisementImage);
            welcomeView.setVisibility(View.GONE);
            mAdvertisementView.setVisibility(View.VISIBLE);
            mTimeCountText.setText(5 + "跳过");
            // Five seconds with one-second ticks; the label shows whole seconds left, so a tick at
            // 3990 ms displays 3.
            timer = new CountDownTimer(5000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    mTimeCountText.setText(millisUntilFinished / 1000 + "跳过");
                }

                @Override
                public void onFinish() {
                    isLoadAdvertisement = true;
                    mHandler.post(welcomeRunnable);
                }
            };
            timer.start();

        } else {
            // With no cached ad, the welcome stage advances now only if it has already finished;
            // otherwise the delayed post already queued advances it.
            isLoadAdvertisement = true;
            if (isWelcomeFinish) {
                mHandler.post(welcomeRunnable);
            }
        }
    }


    public void getWeiXinCode() {
        //申请微信登录
        WechatShareManager.getInstance(mContext).doLogin();
    }

    public void doWeiXinLogin(final String weChatCode) {//发送code到后台获取token
        final Context context = mContext;
        // The stored token is cleared before the request so an old token is not kept when this
        // login fails.
        SPManager.getInstance(context).put("token", "");
        Retrofit gsonRetrofit = HttpService.getInstance().getRxGsonRetrofit();
        HttpCommonServiceRx gsonCommonServiceRx = gsonRetrofit.create(HttpCommonServiceRx.class);
        Map<String, String> params = new HashMap<>();
        // The request carries a fixed appletId and the WeChat code; generateParams and
        // generateHeaders both receive the same map.
        params.put("appletId", "112");
        params.put("code", weChatCode);
        Call<ResponseBody> call = gsonCommonServiceRx.doLoginByWechat(HttpService.generateParams(params), HttpService.generateHeaders(params));
        HttpService.getInstance().executeHttp(context, call, new HttpListener<String>() {
            @Override
            public void onStart() {
                showProgress(context.getString(R.string.ebei_login_doing));
            }

            @Override
            public void onError(EbeiErrorCode errorCode) {
                String errorMsg = errorCode.getErrorMsg();
                if (StringUtil.isStringNullOrEmpty(errorMsg)) {
                    errorMsg = context.getString(R.string.ebei_login_failure);
                }
                loginFail(errorMsg);
            }

            @Override
            public void onDoInBackground(String value) {
                super.onDoInBackground(value);
                if (!StringUtil.isStringNullOrEmpty(value)) {
                    try {
                        JSONObject json = new JSONObject(value);
                        String dataJSON = json.optString("data");
                        if (!StringUtil.isStringNullOrEmpty(dataJSON)) {
                           User userData = new User();
                            userData.initWithJson(dataJSON);
                            if (!StringUtil.isStringNullOrEmpty(userData.getToken())) {
                                SPManager.getInstance(context).put("token", userData.getToken());
                                SPManager.getInstance(context).put("isLoginOffline", false);
                                loginSuccess(userData);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onSuccess(String value) {
                String errorMsg = context.getString(R.string.ebei_login_failure);
                if (!StringUtil.isStringNullOrEmpty(value)) {
                    try {
                        JSONObject json = new JSONObject(value);
                        String dataJSON = json.optString("data");
                        if (!StringUtil.isStringNullOrEmpty(dataJSON)) {
                            User userData = new User();
                            userData.initWithJson(dataJSON);
                            // An account whose isBind is not "1" is sent to the bind screen with
                            // the parsed user, and the failure toast is skipped.
                            if (!"1".equals(userData.getIsBind())) {//用户未绑定手机号
                                dismissProgress();
                                doBindWeiXin(userData);
                                return;
                            }
                            // A bound account with a token continues through loginSuccess;
                            // anything else falls through to the server message, or the default
                            // failure text when it has none.
                            if (!StringUtil.isStringNullOrEmpty(userData.getToken())) {
                                loginSuccess();
                                return;
                            }
                        }
                        if (!StringUtil.isStringNullOrEmpty(json.optString("message"))) {
                            errorMsg = json.optString("message");
                        }
                    } catch (Exception e) {
                    }
                }
                loginFail(errorMsg);
            }
        }, String.class, false);
    }


    /**
     * Uses request code 1, so a successful bind closes this screen through onActivityResult.
     */
    private void doBindWeiXin(User userData) {
        Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
        intent.setAction("ACTION_WX_BIND");
        intent.putExtra("user",userData);
        startActivityForResult(intent, 1);
    }

    /**
     * Shows the error, returns to the form and closes the progress dialog; the form waits if the
     * welcome stage is still running.
     */
    private void loginFail(String errorMsg) {
        showLoginResult(errorMsg);
        showLoginFrame();
        dismissProgress();
    }

    /**
     * 登录成功,设置全局用户信息
     */
    public void loginSuccess(User user) {
        // Marks the user as logged in, makes it the application's current user and saves it
        // through UserDao.
        user.setLoginStatus("1");
        EbeiApplication.setUser(user);
        UserDao.getInstance().insertOrUpdate(user);
    }
}
