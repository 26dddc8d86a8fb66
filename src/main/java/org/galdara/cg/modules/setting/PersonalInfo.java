/*
 * Shows the logged-in user's profile (name, age with address, account and a round portrait) and
 * lets the user replace the portrait by picking and cropping an image or by taking a photo, then
 * uploads it. onResume loads App.logonUser from the local database if it is missing or has no
 * name, fills the views and loads the server thumbnail through GlideLoader. New portraits come
 * back through onActivityResult, which writes the image under Contents.SDPATH and passes it to
 * uploadPortrait. portraitHandler then receives the server reply, shows a toast, reloads the
 * portrait and closes the progress dialog. The root view is built once and reused, and
 * App.getInstance().stack gets an entry pushed when the editor opens and a "PersonalInfo" entry
 * removed in onDetach.
 */
package org.galdara.cg.modules.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.pellarex.spw.extend.xmpp.client.Constants;
import org.json.JSONObject;
import org.galdara.cg.App;
import org.galdara.cg.R;
import org.galdara.cg.db.dao.UserDao;
import org.galdara.cg.db.entity.User;
import org.galdara.cg.http.RequestFactory;
import org.galdara.cg.http.RequestParameter;
import org.galdara.cg.http.RequestPath;
import org.galdara.cg.http.RequestPathFactory;
import org.galdara.cg.http.ResponseResult;
import org.galdara.cg.modules.deliveryaddress.MyDeliveryAddressActivity;
import org.galdara.cg.modules.home.BackListener;
import org.galdara.cg.modules.home.alarm.MyCameraActiity;
import org.galdara.cg.slidingmenu.SlidingActivityHelper;
import org.galdara.cg.ui.base.BaseFragment;
import org.galdara.cg.utils.Contents;
import org.galdara.cg.utils.FileUtil;
import org.galdara.cg.utils.ImageUtil;
import org.galdara.cg.utils.NetStatusUtil;
import org.galdara.cg.utils.ScreenUtil;
import org.galdara.cg.utils.glide.GlideLoader;
import org.galdara.cg.view.ListPopupWindow;
import org.galdara.cg.view.ProgressHUD;
import org.galdara.cg.view.crop.Crop;
import org.galdara.cg.view.shadowview.ShadowProperty;
import org.galdara.cg.view.shadowview.ShadowViewHelper;
import org.galdara.cg.xutils.db.sqlite.Selector;
import org.galdara.cg.xutils.db.sqlite.WhereBuilder;
import org.galdara.cg.xutils.exception.DbException;
import org.galdara.cg.xutils.view.annotation.ViewInject;
import org.galdara.cg.xutils.view.annotation.event.OnClick;

/** 个人信息 */
public class PersonalInfo extends BaseFragment {
    @ViewInject(R.id.personal_account)
    private TextView accountInfo; // 账号
    @ViewInject(R.id.view_addressbook_friendinfo_name)
    private TextView name; // 姓名
    @ViewInject(R.id.user_age)
    private TextView userAge;
    /**
     * Set in onCreate from getActivity(), so it is null until then; used for dip conversion and
     * for creating the popup.
     */
    private Context mContext;
    @ViewInject(R.id.view_setting_personal_info_image)
    private ImageView userImage;// 头像

    @ViewInject(R.id.view_setting_personal_info_back)
    private ImageView backBtn; // 返回键
    @ViewInject(R.id.view_setting_personal_info_parent_layout)
    private RelativeLayout linearLayout;
    private final String TAG = "PersonalInfo";
    /**
     * Request code for MyCameraActiity; its result is handled in the CAMERA branch of
     * onActivityResult.
     */
    private final int CAMERA = 2; // 拍照
    private final int SETTING_BIRTHDAY = 3; // 修改生日
    private final int SETTING_DUTY = 4; // 修改职务

    /**
     * Shown by uploadPortrait after the request starts and dismissed by portraitHandler whatever
     * the reply is.
     */
    private ProgressHUD mProgressHUD; // 请求网络请求的dialog

    @ViewInject(R.id.lable_phone)
    private TextView lablePhone;
    @ViewInject(R.id.lable_address)
    private RelativeLayout myAddress;
    @ViewInject(R.id.content_layout)
    private LinearLayout contentLayout;

    private UserDao userDao;
    /**
     * Cached root view, so onCreateView returns the same inflated and injected view each time the
     * fragment comes back instead of inflating again.
     */
    private View viewContent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only the first creation inflates the layout and binds a shadow around the portrait,
        // sized to a 100dp square.
        if(viewContent==null) {
            viewContent = init(inflater, R.layout.view_setting_personal_info);
            int r = ScreenUtil.dip2px(mContext, 100);
            ShadowViewHelper.bindShadowHelper(
                    new ShadowProperty().setShadowColor(0x77000000)
                            .setShadowDy(ScreenUtil.dip2px(mContext, 3))
                            .setShadowRadius(ScreenUtil.dip2px(mContext, 8)),
                    userImage, r, r);
        }else{
            // 复用已创建的视图，先从旧父容器中移除
            ViewGroup parent = (ViewGroup) viewContent.getParent();
            // addView throws IllegalStateException for a child that still has a parent, so the
            // cached view must be detached before the framework attaches it again.
            if (parent != null)
                parent.removeView(viewContent);
        }
        return viewContent;
    }

    /**
     * Receives what == 1 from downloadTask once the file is fully written, and redraws userImage
     * from the stored file for the logged-in account on this handler's thread rather than the
     * download thread.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    FileUtil.displayImageNoScale(userImage,App.logonUser.account);
                    Log.d(TAG, "加载图片成功没");
                    break;
            }
        }
    };

    /**
     * Given to EditPersonalInfo, so back() can put this same instance back in place under the tag
     * "PersonalInfo"; backNoAnimation does nothing.
     */
    public BackListener backListener = new BackListener() {
        @Override
        public void back(Fragment old, FragmentManager fm) {
            replaceFragment(old, PersonalInfo.this, "PersonalInfo", fm);
        }

        @Override
        public void backNoAnimation(Fragment old, FragmentManager fm) {

        }
    };

    @Override
    public void onResume() {
        super.onResume();

        if(userDao==null)
            userDao=new UserDao(getActivity());
        // Reads from the database only when there is no cached user or its name is null; the first
        // row whose account matches Constants.Account is used. A DbException is only logged, so
        // logonUser may stay null and the view filling below is skipped.
        if(App.logonUser==null||App.logonUser.name==null){
            try {
                Selector selector = Selector.from(User.class).where(WhereBuilder.b().expr("account = " + Constants.Account));
                App.logonUser=(User) userDao.findFirst(selector);
            }catch (DbException e){
                e.printStackTrace();
            }
        }
        App.getInstance().restoreUser();
        if (App.logonUser != null) {
            name.setText(App.logonUser.name);
            // birthday is used as a millisecond timestamp.
            Date date = new Date(App.logonUser.birthday);

            try {
                // getAge throws for a birthday later than now; the catch then skips setting
                // userAge, which keeps its previous text.
                int age = getAge(date);

                // Formats R.string.age_address with the age and the address, using an empty string
                // when the address is null.
                userAge.setText(getResources().getString(R.string.age_address,age,App.logonUser.address==null?"":App.logonUser.address));
            } catch (Exception e) {
                e.printStackTrace();
            }
            accountInfo.setText(App.logonUser.account);
            // Thumbnail URL: serverId goes into the GET path as userId, and that path is passed
            // through getRequestPostPath; R.drawable.headportrait is the placeholder.
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("userId", App.logonUser.serverId);
            String path = RequestPathFactory
                    .getRequestPostPath(RequestPathFactory
                            .getRequestGetPath(RequestPath.getUserPortraitThum,
                                    map));
            GlideLoader.getInstance().loadRoundImageViewNoCache(path, userImage, R.drawable.headportrait);
        }

    }

    @OnClick(R.id.personal_info_edit)
    public void onClickEditBtn(View v) {
        // The stack entry pairs this fragment with the editor, and backListener lets the editor
        // return to this same instance.
        App.getInstance().stack.push("EditPersonalInfo,PersonalInfo");
        EditPersonalInfo fragment = new EditPersonalInfo();

        fragment.backListener = backListener;
        replaceFragment(this, fragment, "EditPersonalInfo");
    }

    /**
     * 修改用户头像
     */
    @OnClick(R.id.view_setting_personal_info_image)
    public void setImageView(View view) {
        // Gallery choice goes through Crop.pickImage and comes back in the pick branch of
        // onActivityResult. Camera choice opens MyCameraActiity with the change_protrait flag
        // under CAMERA. The popup is dismissed after any item, including unknown ids.
        ListPopupWindow mPopupWindow = new ListPopupWindow(mContext,
                R.layout.view_setting_personal_info_image_pop);
        mPopupWindow.setOnItemClickListener(new ListPopupWindow.OnItemClickListener() {

            @Override
            public void OnItemClick(int viewId) {
                switch (viewId) {

                    case R.id.view_setting_personal_info_image_pop_picture:
                        Crop.pickImage(PersonalInfo.this);
                        break;
                    case R.id.view_setting_personal_info_image_pop_camera:
                        Intent in = new Intent(getActivity(), MyCameraActiity.class);
                        in.putExtra("change_protrait", true);
                        startActivityForResult(in, CAMERA);
                        break;

                    default:
                        break;
                }
                mPopupWindow.dismiss();
            }
        });

        mPopupWindow.show(view);
    }

    @OnClick(R.id.personal_info_setting_password)
    public void onSettingPassword(View view) {
        startFragment(new SettingPassword());
    }

    @OnClick(R.id.personal_info_setting_score)
    public void onMyScore(View view) {

        Intent intent = new Intent(getActivity(), MyScore.class);
        startActivity(intent);

    }

    @OnClick(R.id.personal_info_setting_address)
    public void onClickAddress(View view) {
        MyDeliveryAddressActivity.callMe(getActivity());
    }

    @OnClick(R.id.view_setting_personal_info_back)
    public void onBack(View view) {
        SlidingActivityHelper mHelper = App.getInstance().mSlidingController.getMenuHelper();
        mHelper.toggle();
    }

    /** 根据用户生日计算年龄 */
    public static int getAge(Date birthDay) throws Exception {
        Calendar cal = Calendar.getInstance();

        if (cal.before(birthDay)) {
            throw new IllegalArgumentException(
                    "出生时间大于当前时间!");
        }

        int yearNow = cal.get(Calendar.YEAR); // 当前年份
        int monthNow = cal.get(Calendar.MONTH) + 1; // 当前月份
        int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH); // 当前日期
        cal.setTime(birthDay);
        int yearBirth = cal.get(Calendar.YEAR);
        int monthBirth = cal.get(Calendar.MONTH) + 1;
        int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);
        int age = yearNow - yearBirth; // 计算整岁数

        // A later month, or the same month with a later day, means the birthday is still ahead
        // this year.
        if (monthNow <= monthBirth) {
            if (monthNow == monthBirth) {
                if (dayOfMonthNow < dayOfMonthBirth) {
                    age--;// 当前日期在生日之前，年龄减一
                }
            }
            else {
                age--;// 当前月份在生日之前，年龄减一
            }
        }

        return age;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        App.getInstance().stack.remove("PersonalInfo");
    }

    /**
     * Holds the last picked Uri; if a pick result carries no data Uri, the previous one is cropped
     * again.
     */
    private Uri imageUri;
    /**
     * Reads the ResponseResult stored under "responseResult". Status 200 gives a success toast and
     * loads the full source portrait. JSON with any other status gives only a failure toast. Null
     * JSON gives a network toast and still reloads the source portrait. A null result gives only
     * the network toast. Toasts are skipped when the fragment is no longer attached, because
     * getActivity() is then null.
     */
    private Handler portraitHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            ResponseResult result = (ResponseResult) msg.getData()
                    .getSerializable("responseResult");

            Context context = PersonalInfo.this.getActivity();

            HashMap<String, Object> map;
            String path;
            if (result != null) {
                JSONObject json = result.getJson();
                Log.d(TAG, result.getJson() + "");
                if (json != null) {
                    if (result.getJson().optInt("status") == 200) {
                        if (context != null)
                            Toast.makeText(context, "头像上传成功", Toast.LENGTH_LONG)
                                    .show();
                        map = new HashMap<String, Object>();
                        map.put("userId", App.logonUser.serverId);
                        path = RequestPathFactory
                                .getRequestPostPath(RequestPathFactory
                                        .getRequestGetPath(
                                                RequestPath.getUserPortraitSource,
                                                map));
                        GlideLoader.getInstance().loadRoundImageViewNoCache(path, userImage, R.drawable.headportrait);
                    } else {
                        if (context != null)
                            Toast.makeText(context, "头像上传失败 ", Toast.LENGTH_LONG)
                                    .show();
                    }

                } else {
                    if (context != null)
                        Toast.makeText(context, "头像上传失败 ,请检测您的网络", Toast.LENGTH_LONG)
                                .show();
                    map = new HashMap<String, Object>();
                    map.put("userId", App.logonUser.serverId);
                    path = RequestPathFactory
                            .getRequestPostPath(RequestPathFactory
                                    .getRequestGetPath(
                                            RequestPath.getUserPortraitSource,
                                            map));
                    GlideLoader.getInstance().loadRoundImageViewNoCache(path, userImage, R.drawable.headportrait);
                }
            } else {
                if (context != null)
                    Toast.makeText(context, "头像上传失败 ,请检测您的网络", Toast.LENGTH_LONG)
                            .show();
            }
            if (mProgressHUD != null && mProgressHUD.isShowing()) {
                mProgressHUD.dismiss();
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A NullPointerException in any branch, such as from a null Intent or a failed decode, is
        // caught and logged, and super.onActivityResult still runs.
        try {
            // Writes the cropped image as JPEG to portrait/<Constants.Account> under
            // App.currentUser's account folder, replacing any earlier file. Corner radius is width
            // / 8, so a 400px crop gets 50px corners.
            if (requestCode == 6709) { // 裁剪返回
                Uri uri = Crop.getOutput(data);
                Bitmap bmp = BitmapFactory.decodeFile(uri.getPath());
                String dst = Contents.SDPATH + App.currentUser.account + "/portrait/";
                File dir = new File(dst);

                if (!dir.exists())
                    dir.mkdirs();
                File source = new File(dst + Constants.Account);
                if (source.exists())
                    source.delete();
                bmp = ImageUtil.toRoundCorner(bmp, bmp.getWidth() / 8);
                try {
                    FileOutputStream os = new FileOutputStream(new File(dst + Constants.Account));
                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, os);
                    os.flush();
                    os.close();
                } catch (FileNotFoundException e1) {
                    e1.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Uploads the file just written. userImage shows the crop Uri whether or not the
                // upload starts.
                if (NetStatusUtil.getStatus(getActivity()))
                    uploadPortrait(dst, Constants.Account, Constants.Account);
                else
                    Toast.makeText(getActivity(), "当前无网络", Toast.LENGTH_LONG)
                            .show();
                userImage.setImageURI(uri);
            } else if (requestCode == 9162 // 选图返回
                    && resultCode == Activity.RESULT_OK) {

                if (data.getData() != null) {
                    imageUri = data.getData();
                }
                // The crop goes to "cropped" in the app cache dir with a square aspect; its result
                // returns to the crop branch above.
                beginCrop(imageUri);

            } else if (requestCode == CAMERA) {
                // With no data this returns early, so super.onActivityResult is not called for
                // this case.
                if (data == null) {
                    return;
                } else {
                    String path = data.getExtras().getString("uri");

                    File file = new File(path);

                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                    // Keeps an unrounded full-quality copy as <account>_source in logonUser's
                    // portrait folder before the bitmap is rounded.
                    String sourcePath = Contents.SDPATH + App.logonUser.account + File.separator + "portrait/" + App.logonUser.account+"_source";
                    File source = new File(sourcePath);
                    if (source.exists())
                        source.delete();
                    try {
                        FileOutputStream fos = new FileOutputStream(source);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    bitmap = ImageUtil.toRoundCorner(bitmap, bitmap.getWidth() / 8);
                    userImage.setImageBitmap(bitmap);
                    // The camera file at path is deleted and saved again with the rounded bitmap.
                    if (file.exists())
                        file.delete();
                    FileUtil.saveVideoImage(bitmap, path);
                    // Only a double separator followed by Constants.Account is replaced. For
                    // example ".../portrait//abc" becomes ".../portrait/", and uploadPortrait
                    // joins that directory with Account + "_source".
                    path = path.replace(File.separator + File.separator
                            + Constants.Account, "/").trim();
                    if (NetStatusUtil.getStatus(getActivity()))
                        uploadPortrait(path, Constants.Account + "_source",
                                Constants.Account);
                    else
                        Toast.makeText(getActivity(), "无网络", Toast.LENGTH_LONG)
                                .show();
                }

            } else if (requestCode == SETTING_BIRTHDAY) { // 设置生日回来
                if (App.logonUser.birthday > 1000) {
                    DateFormat.format("yyyy-MM-dd",
                            App.logonUser.birthday).toString();
                }

            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void beginCrop(Uri source) {
        Uri destination = Uri.fromFile(new File(getActivity().getCacheDir(),
                "cropped"));
        Crop.of(source, destination).asSquare().start(this);
    }

    /**
     * Builds the file from imagePath and fileName and sends both account and name as the account.
     * Only an existing file leads to the PUT request through RequestFactory, which reports to
     * portraitHandler, the progress dialog and a copy to portrait_resource/<account>. If the file
     * does not exist, nothing happens and no dialog appears.
     */
    private void uploadPortrait(String imagePath, String fileName, String account) {
        File pictureFile = new File(imagePath, fileName);
        String pictureName = pictureFile.getName();
        String[] pictureNameSplit = pictureName.trim().split("\\.");
        String suffix = pictureNameSplit[0]
                + System.currentTimeMillis();

        HashMap<String, Object> map = new HashMap<String, Object>();

        map.put("account", account);
        map.put("name", account);
        Log.v("tag", "pictureFile is " + pictureFile + ",pictureName is "
                + imagePath);
        if (pictureFile.exists()) {
            RequestParameter requestParameter = new RequestParameter();
            requestParameter.setPath(RequestPath.updatePortrait);
            requestParameter.setFile(pictureFile);
            requestParameter.setMap(map);
            requestParameter.setHandler(portraitHandler);
            // The dialog is shown after the request starts, so portraitHandler dismisses it only
            // if it is showing.
            RequestFactory.RequestServerPutThreadURL(requestParameter,
                    getActivity());
            mProgressHUD = ProgressHUD.show(getActivity(), "上传中...", true, true,
                    null);
            try {
                String mSavePath = Contents.SDPATH + account + "/portrait_resource/";
                File filename = new File(mSavePath, account);
                FileUtil.copyFile(pictureFile, filename);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Downloads path with GET and a 5-second connect timeout, and streams the body to fileName in
     * 1024-byte chunks. Only HTTP 200 notifies mHandler. Any other code or an exception ends the
     * thread without a message.
     */
    public class downloadTask extends Thread {

        String path = null;
        String fileName = null;

        public downloadTask(String path, String fileName) {
            this.path = path;
            this.fileName = fileName;
        }

        @Override
        public void run() {
            try {
                Message msg = new Message();
                URL url = new URL(path);
                HttpURLConnection conn = (HttpURLConnection) url
                        .openConnection();
                conn.setConnectTimeout(5000);
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                int code = conn.getResponseCode();
                if (code == 200) {

                    InputStream is = conn.getInputStream();
                    FileOutputStream fos = new FileOutputStream(fileName);
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    while ((len = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                    }
                    is.close();
                    fos.close();
                    Log.d(TAG, "下载图片OK");
                    msg.what = 1;
                    // Hands the view update over to mHandler instead of touching views from this
                    // worker thread.
                    mHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
