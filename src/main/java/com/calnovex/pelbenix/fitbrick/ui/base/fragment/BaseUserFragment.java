/*
 * Base fragment for a profile-editing screen covering avatar, nickname, height, birth date and
 * gender. The edited values live in protected fields. Each picker or click handler writes its
 * choice into a field, sets the sticky changedButNotSave flag and calls the matching refresh
 * method to redraw. The avatar goes through several steps: a bottom sheet, then a permission
 * check, then the camera or gallery, then the system crop. The crop result is held in tempIconUri
 * until saveUser copies it to a lasting file and calls the saveUserLocal and over hooks.
 * Subclasses bind the height and gender views and fill the height and date ranges before any
 * picker opens.
 */
package com.calnovex.pelbenix.fitbrick.ui.base.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.CallSuper;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import cn.qqtheme.framework.picker.DatePicker;
import cn.qqtheme.framework.picker.NumberPicker;
import cn.qqtheme.framework.picker.OptionPicker;

import com.norrilor.lib.utils.ButtonUtils;
import com.norrilor.lib.utils.FileUtils;
import com.norrilor.lib.utils.ScreenUtils;
import com.calnovex.pelbenix.fitbrick.R;
import com.calnovex.pelbenix.fitbrick.data.BabyUserData;
import com.calnovex.pelbenix.fitbrick.data.UserData;
import com.calnovex.pelbenix.fitbrick.ui.common.ScaleActivity;
import com.calnovex.pelbenix.fitbrick.ui.common.UserActivity;
import com.calnovex.pelbenix.fitbrick.utils.AppUnit;
import com.calnovex.pelbenix.fitbrick.utils.AppUtils;
import com.calnovex.pelbenix.fitbrick.utils.ImageLoaderHelper;
import com.calnovex.pelbenix.fitbrick.utils.Config;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * T is the profile type being edited. When mUserData is a BabyUserData, the gender labels switch
 * to boy and girl. mActivity is a UserActivity, which supplies the scale name and the current
 * theme id.
 */
public abstract class BaseUserFragment<T extends UserData> extends BaseFragment<UserActivity> implements View.OnClickListener {

    /**
     * Read here only by the instanceof check in getGenderString. A null value gives the adult
     * labels, because instanceof is false on null.
     */
    protected T mUserData;

    /**
     * Loaded from the "LastAccount" preference in init. saveUser does its work only when this
     * equals the guest account id.
     */
    protected int mAccountId;
    protected int mDefaultId;

    protected TextView mBarTitle;
    protected Button mButtonModify, mButtonEdit;

    // 用户信息
    protected ImageView mIcon;
    protected EditText mNicknameEdit;
    protected TextView mHeightText, mBirthText, mGenderText;
    /**
     * "Default" is a sentinel meaning no custom avatar: refreshIcon then shows the built-in
     * drawable, and getIconUriFile makes a new cache file. tempIconUri holds the URI of an unsaved
     * crop; empty means nothing was picked since init.
     */
    protected String iconUri = "Default", tempIconUri;
    /**
     * The baseline the nickname watcher compares against, so it must hold the loaded value before
     * the edit text is filled.
     */
    protected String nickname = "";
    /**
     * Stored in centimetres whatever the display unit. 0 means unset: refreshHeight shows empty
     * text and the picker starts at mHeightDefault.
     */
    protected int height = 0;
    /**
     * Null means no birth date yet. The date picker then starts at mDateDefault.
     */
    protected Calendar birth = null;
    /**
     * 1 is male or boy; any other value is labelled female or girl by getGenderString.
     */
    protected int gender = 1;
    /**
     * Default height in centimetres, set by initHeightRange.
     */
    protected int mHeightDefault;
    /**
     * Holds {year, month 1-12, day}, set by initFatDateRange or initBabyDateRange.
     */
    protected int[] mDateDefault;
    /**
     * Holds {min, max} in centimetres. It stays null until initHeightRange runs, and
     * showHeightPicker indexes it directly.
     */
    protected int[] mHeightRange;
    /**
     * Holds {startYear, startMonth, startDay, endYear, endMonth, endDay}, with months counted from
     * 1. It stays null until one of the date-range initialisers runs.
     */
    protected int[] mDateRange;

    // 性别
    protected ImageButton[] genderGroup;

    // 首次添加设备
    protected static final String ExtraFirst = "ExtraFirst";
    protected boolean firstAdd;

    // 是否修改了资料，但没有保存
    protected boolean changedButNotSave = false;

    /**
     * The permission request codes (1, 2) and activity request codes (11, 22, 33) are all
     * distinct, so each callback can tell its flows apart by code alone.
     */
    private static final int PERMISSION_PHOTO = 1; // 打开相机权限
    private static String[] PhotoPermissions =
            new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final int TAKE_PHOTO = 11;
    private static final int PERMISSION_PICTURE = 2; // 访问相册权限
    private static String[] PicturePermissions =
            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final int PICK_PICTURE = 22;
    private static final int CROP_PICTURE = 33;
    /**
     * Kept in a field because the camera writes to the URI given as EXTRA_OUTPUT. onActivityResult
     * reads the photo from here rather than from the returned intent.
     */
    private Uri cameraUri;
    /**
     * Always points at the same crop_image.jpg file, so each crop overwrites the one before it.
     */
    private Uri cropUri;

    /**
     * Binds only the icon, nickname and birth views. mHeightText, mGenderText and genderGroup are
     * left for subclasses whose layouts have them.
     */
    @Override
    protected void findViews(View contentView) {
        mIcon     = contentView.findViewById(R.id.personal_icon);
        mNicknameEdit = contentView.findViewById(R.id.edit_nickname);
        mBirthText  = contentView.findViewById(R.id.edit_birth);
    }

    @Override
    protected void initToolbar(View toolbar) {
        mBarTitle = toolbar.findViewById(R.id.bar_title);
    }

    /**
     * Subclasses must call this first. The default-id preference key is the scale name followed by
     * "DefaultId". Only the icon and birth views get this fragment as click listener here, so the
     * other ids in onClick need listeners set by subclasses.
     */
    @CallSuper
    @Override
    protected void init(View contentView) {
        super.init(contentView);
        mAccountId = mAppSharedPref.getInt("LastAccount", Config.DefaultAccountId_Guest);
        mDefaultId = mAppSharedPref.getInt(mActivity.getScale().concat("DefaultId"), 1073741823);

        // Clearing it ensures saveUser copies only a crop made during this session.
        tempIconUri = "";

        // 设置监听
        mIcon.setOnClickListener(this);
        mBirthText.setOnClickListener(this);

        mNicknameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The OR makes the flag sticky: typing a change and then restoring the original
                // text still leaves it true. refreshNickname writes the same text as nickname, so
                // filling the field does not set it.
                changedButNotSave = changedButNotSave || !nickname.equals(s.toString());
            }
        });
    }


    /**
     * Clicks are debounced per view id through ButtonUtils.isFastDoubleClick, and a rapid repeat
     * returns before dispatch. Overrides must call super so the shared ids still reach their
     * pickers and hooks.
     */
    @CallSuper
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (ButtonUtils.isFastDoubleClick(id)) {
            return;
        }
        switch (id) {
            case R.id.personal_icon:
                showIconPicker();
                break;
            case R.id.edit_height:
                showHeightPicker();
                break;
            case R.id.edit_birth:
                showDatePicker();
                break;
            case R.id.edit_gender:
                showGenderPicker();
                break;
            case R.id.edit_finish:
                finishedEdit();
                break;
            case R.id.modify_confirm:
                confirmedModify();
                break;
        }
    }


    /**
     * Empty hooks for subclasses. saveUser calls saveUserLocal and then over; the edit_finish and
     * modify_confirm clicks call finishedEdit and confirmedModify. over is marked CallSuper, so
     * overrides must call up.
     */
    @CallSuper
    protected void over(){}
    protected void finishedEdit(){}
    protected void confirmedModify(){}
    protected void saveUserLocal(){}


    /**
     * Shows the built-in placeholder for the "Default" sentinel. Any other value is loaded through
     * the shared ImageLoader with circle display options.
     */
    protected void refreshIcon() {
        if (iconUri.equals("Default")) {
            mIcon.setImageResource(R.drawable.ic_photo);
        } else {
            ImageLoader instance = ImageLoader.getInstance();
            instance.displayImage(iconUri, mIcon, ImageLoaderHelper.getCircleOptions());
        }
    }

    /**
     * Caches are cleared first because every crop has the same file URI, so a cached entry for
     * that URI would keep showing the previous crop.
     */
    private void refreshCropIcon(String uri) {
        ImageLoader instance = ImageLoader.getInstance();
        clearImageLoader(instance);
        instance.displayImage(uri, mIcon, ImageLoaderHelper.getCircleOptions());
    }

    /**
     * Clears the disk and memory caches of the process-wide loader, so every other image it serves
     * must be loaded again.
     */
    protected void clearImageLoader(ImageLoader instance) {
        instance.clearDiskCache(); // 重要
        instance.clearMemoryCache(); // 重要
    }

    protected void refreshNickname() {
        mNicknameEdit.setText(nickname);
        // Moves the cursor to the end of the text. For example, with nickname "Ann" the cursor
        // lands at index 3.
        mNicknameEdit.setSelection(nickname.length());
    }


    protected void refreshHeight() {
        // A height of 0 gives empty text; any other value is formatted with its unit by AppUnit
        // from the centimetre value.
        mHeightText.setText(height == 0 ? "" : AppUnit.getLengthTextWithUnit(0, height));
    }

    protected void refreshBirth() {
        if (birth == null) {
            mBirthText.setText("");
        } else {
            // The pattern comes from a string resource, so the date order follows the app's
            // translation.
            SimpleDateFormat sdf = new SimpleDateFormat(this.getString(R.string.date_format), Locale.getDefault());
            mBirthText.setText(sdf.format(birth.getTime()));
        }
    }

    protected void refreshGender() {
        // Checked for null because only some subclass layouts show gender as text.
        if (mGenderText != null) {
            mGenderText.setText(getGenderString(gender));
        }
    }

    /**
     * Only gen == 1 gives the male or boy label; 2, 0 or any other value gives female or girl.
     */
    protected String getGenderString(int gen) {
        String res;

        if (mUserData instanceof BabyUserData) {
            res = getString(gen == 1 ? R.string.boy : R.string.girl);
        } else {
            res = getString(gen == 1 ? R.string.male : R.string.female);
        }

        return res;
    }

    protected void finishedAppGuide() {
        // The flag defaults to true when absent, and it is written only while it is still true, so
        // repeat calls do not write.
        boolean firstAppGuide = mAppSharedPref.getBoolean("AppGuide", true);
        if (firstAppGuide) {
            mAppSharedPref.edit().putBoolean("AppGuide", false).apply();
        }
    }


    /**************************************
     * 选择图标
     **************************************/
    @SuppressWarnings("deprecation")
    protected void showIconPicker() {
        // Builds a bottom sheet dialog by hand, sized to the screen width. Each option dismisses
        // the sheet first. If permissions are missing it requests them, and
        // onRequestPermissionsResult resumes the same flow once they are granted.
        int screenWidth = ScreenUtils.displayMetrics(getContext()).widthPixels;

        // 全界面布局
        FrameLayout fl = new FrameLayout(getContext());
        fl.setLayoutParams(new ViewGroup.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        fl.setFocusable(true);
        fl.setFocusableInTouchMode(true);
        final Dialog dlg = new Dialog(getContext());
        dlg.setCanceledOnTouchOutside(true);
        dlg.setCancelable(true);
        dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // Dismisses on the back key-down, then returns false so the dialog's own key
                // handling still runs.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN
                        && keyCode == KeyEvent.KEYCODE_BACK) {
                    dialogInterface.dismiss();
                }
                return false;
            }
        });

        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
            }
        });
        final Window window = dlg.getWindow(); // 得到对话框的窗口.
        if (window != null) {
            window.setGravity(Gravity.BOTTOM); // 设置对话框在底部
            // A color of 0 is fully transparent, so only the inflated layout is visible.
            window.setBackgroundDrawable(new ColorDrawable(0));
            // Window.requestFeature must run before any content is set, hence it comes before
            // setContentView.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setContentView(fl);
            window.setWindowAnimations(R.style.WindowAnimation_BottomSlide);   // 设置动画
        }

        View icon = LayoutInflater.from(getContext()).inflate(R.layout.view_icon_picker, null);
        icon.setLayoutParams(new FrameLayout.LayoutParams(screenWidth, FrameLayout.LayoutParams.MATCH_PARENT));
        icon.findViewById(R.id.photograph).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlg.dismiss();
                if (!checkSelfPermission(PhotoPermissions)) {
                    requestPermissions(PhotoPermissions, PERMISSION_PHOTO);

                } else {
                    startCamera();
                }
            }
        });
        icon.findViewById(R.id.album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlg.dismiss();
                if (!checkSelfPermission(PicturePermissions)) {
                    requestPermissions(PicturePermissions, PERMISSION_PICTURE);

                } else {
                    startPicker();
                }
            }
        });
        icon.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlg.dismiss();
            }
        });
        fl.addView(icon);
        dlg.show();
    }


    /**************************************
     * 弹出身高选择框
     **************************************/
    protected void showHeightPicker() {
        // The min and max are cut to whole numbers by the cast, while the default and selected
        // values are rounded by "%.0f". For example, a converted 68.9 becomes 68 as a bound but 69
        // as a selection.
        int minHeight     = (int) AppUnit.applyConvertLengthFromCm(mHeightRange[0], AppUnit.Length);
        int maxHeight     = (int) AppUnit.applyConvertLengthFromCm(mHeightRange[1], AppUnit.Length);
        int defaultHeight = Integer.parseInt(String.format(Locale.getDefault(), "%.0f", AppUnit.applyConvertLengthFromCm(mHeightDefault, AppUnit.Length)), 10);
        int selectedItem = height != 0 ? Integer.parseInt(String.format(Locale.getDefault(), "%.0f", AppUnit.applyConvertLengthFromCm(height, AppUnit.Length)), 10) : defaultHeight;

        NumberPicker np = new NumberPicker(getActivity());
        np.setOffset(3);
        np.setRange(minHeight, maxHeight);
        np.setSelectedItem(selectedItem);
        np.setLabel(AppUnit.getLengthUnitText(AppUnit.Length));
        np.setOnNumberPickListener(new NumberPicker.OnNumberPickListener() {
            @Override
            public void onNumberPicked(int index, Number item) {
                int item0 = item.intValue();
                // The picked value is in the display unit. It is converted back to centimetres and
                // rounded, so height always stays in centimetres. The changed flag is set only if
                // the rounded value differs.
                int cmH = Integer.parseInt(String.format(Locale.getDefault(), "%.0f", AppUnit.applyConvertLengthToCm(item0, AppUnit.Length)), 10);
                changedButNotSave = changedButNotSave || height != cmH;
                height = cmH;
                refreshHeight();
            }
        });
        np.setSubmitText(R.string.confirms);
        np.setCancelText(R.string.cancel);
        np.setSubmitTextColor(getResources().getColor(R.color.colorText));
        np.setCancelTextColor(getResources().getColor(R.color.colorText));
        np.setTopLineColor(getColorPrimary());
        np.setTopLineHeight(dp2px(1));
        np.setPressedTextColor(getColorPrimary());
        np.setDividerColor(getColorPrimary());
        np.setTextColor(getColorPrimary());
        np.setAnimationStyle(R.style.WindowAnimation_BottomSlide);   // 设置动画
        np.show();
    }


    /**************************************
     * 日期选择框
     **************************************/
    protected void showDatePicker() {
        DatePicker dp = new DatePicker(getActivity());
        // Ranges set by initFatDateRange or initBabyDateRange. Without one of them, mDateRange is
        // null here.
        dp.setRangeStart(mDateRange[0], mDateRange[1], mDateRange[2]);
        dp.setRangeEnd(mDateRange[3], mDateRange[4], mDateRange[5]);
        if (birth != null) {
            // Calendar months count from 0 but the picker counts from 1. For example, a March
            // birth has Calendar.MONTH 2 and is shown as 3.
            dp.setSelectedItem(birth.get(Calendar.YEAR), birth.get(Calendar.MONTH) + 1, birth.get(Calendar.DAY_OF_MONTH));
        } else {
            dp.setSelectedItem(mDateDefault[0], mDateDefault[1], mDateDefault[2]);
        }
        dp.setLabel(getString(R.string.year), getString(R.string.month), getString(R.string.day));
        dp.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
            @Override
            public void onDatePicked(String year, String month, String day) {
                // The picker returns strings with months counted from 1, so "03" becomes month
                // index 2. The new calendar is set to midnight of that day.
                GregorianCalendar pickedBirth = new GregorianCalendar(Integer.parseInt(year, 10), Integer.parseInt(month, 10) - 1, Integer.parseInt(day, 10));
                // Calendar.equals compares the exact instant and calendar settings. A null birth,
                // or any birth not equal to the new midnight value, counts as a change.
                changedButNotSave = changedButNotSave || (birth == null || !birth.equals(pickedBirth));
                birth = pickedBirth;
                refreshBirth();
            }
        });
        dp.setSubmitText(R.string.confirms);
        dp.setCancelText(R.string.cancel);
        dp.setSubmitTextColor(getResources().getColor(R.color.colorText));
        dp.setCancelTextColor(getResources().getColor(R.color.colorText));
        dp.setTopLineColor(getColorPrimary());
        dp.setTopLineHeight(dp2px(1));
        dp.setPressedTextColor(getColorPrimary());
        dp.setDividerColor(getColorPrimary());
        dp.setTextColor(getColorPrimary());
        dp.setAnimationStyle(R.style.WindowAnimation_BottomSlide);   // 设置动画
        dp.show();
    }


    /**************************************
     * 性别选择
     **************************************/
    protected void showGenderPicker() {
        // Option index 0 maps to gender 1 and index 1 to gender 2. The selected index and the
        // result (index + 1) follow that mapping.
        OptionPicker op = new OptionPicker(getActivity(), new String[]{getGenderString(1), getGenderString(2)});
        op.setSelectedIndex(gender == 1 ? 0 : 1);
        op.setTextSize(16);
        op.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
            @Override
            public void onOptionPicked(int index, String item) {
                int gen = index + 1;
                changedButNotSave = changedButNotSave || gender != gen;
                gender = gen;
                refreshGender();
            }
        });
        op.setSubmitText(R.string.confirms);
        op.setCancelText(R.string.cancel);
        op.setSubmitTextColor(getResources().getColor(R.color.colorText));
        op.setCancelTextColor(getResources().getColor(R.color.colorText));
        op.setTopLineColor(getColorPrimary());
        op.setTopLineHeight(dp2px(1));
        op.setPressedTextColor(getColorPrimary());
        op.setDividerColor(getColorPrimary());
        op.setDividerRatio(0.4f);
        op.setTextColor(getColorPrimary());
        op.setAnimationStyle(R.style.WindowAnimation_BottomSlide);   // 设置动画
        op.show();
    }


    /**
     * Picks the avatar ring background for the theme id. A theme not listed leaves the current
     * background unchanged.
     */
    protected void switchIconBackByAppTheme() {
        // 根据当前应用的主题标志
        int lastTheme = mActivity.getLastAppThemeId();
        switch (lastTheme) {
            case R.style.AppYellowTheme:
                mIcon.setBackgroundResource(R.drawable.back_icon_annulus_yellow);
                break;
            case R.style.AppPinkTheme:
                mIcon.setBackgroundResource(R.drawable.back_icon_annulus_pink);
                break;
            case R.style.AppBlackTheme:
                mIcon.setBackgroundResource(R.drawable.back_icon_annulus_black);
                break;
            case R.style.AppOrangeTheme:
                mIcon.setBackgroundResource(R.drawable.back_icon_annulus_orange);
                break;
            case R.style.AppBlueTheme:
                mIcon.setBackgroundResource(R.drawable.back_icon_annulus_blue);
                break;
            case R.style.AppGreenTheme:
                mIcon.setBackgroundResource(R.drawable.back_icon_annulus_green);
                break;
            case R.style.AppCoffeeTheme:
                mIcon.setBackgroundResource(R.drawable.back_icon_annulus_coffee);
                break;
        }
    }

    /**
     * Needs genderGroup set by the subclass with at least two buttons: index 0 for gender 1 and
     * index 1 for gender 2. A theme not listed leaves the images unchanged.
     */
    protected void switchImageButtonResByAppTheme() {
        // 根据当前应用的主题标志
        int lastTheme = mActivity.getLastAppThemeId();
        switch (lastTheme) {
            case R.style.AppYellowTheme:
                genderGroup[0].setImageResource(R.drawable.back_male_yellow);
                genderGroup[1].setImageResource(R.drawable.back_female_yellow);
                break;
            case R.style.AppPinkTheme:
                genderGroup[0].setImageResource(R.drawable.back_male_pink);
                genderGroup[1].setImageResource(R.drawable.back_female_pink);
                break;
            case R.style.AppBlackTheme:
                genderGroup[0].setImageResource(R.drawable.back_male_black);
                genderGroup[1].setImageResource(R.drawable.back_female_black);
                break;
            case R.style.AppOrangeTheme:
                genderGroup[0].setImageResource(R.drawable.back_male_coffee);
                genderGroup[1].setImageResource(R.drawable.back_female_coffee);
                break;
            case R.style.AppBlueTheme:
                genderGroup[0].setImageResource(R.drawable.back_male_blue);
                genderGroup[1].setImageResource(R.drawable.back_female_blue);
                break;
            case R.style.AppGreenTheme:
                genderGroup[0].setImageResource(R.drawable.back_male_green);
                genderGroup[1].setImageResource(R.drawable.back_female_green);
                break;
            case R.style.AppCoffeeTheme:
                genderGroup[0].setImageResource(R.drawable.back_male_coffee);
                genderGroup[1].setImageResource(R.drawable.back_female_coffee);
                break;
        }
    }

    protected Drawable getButtonBack(){
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(getColorPrimary()); // 设置颜色
        // GradientDrawable limits the radius to half the shorter side, so a radius of 100dp gives
        // fully rounded ends on any normal button height.
        gd.setCornerRadius(dp2px(100)); // 设置圆角

        return gd;
    }

    /**
     * If today is in year Y, the end is today, the default is Y-25/1/1 and the start is Y-100/1/1,
     * because the second step goes back a further 75 years. Months are stored counting from 1.
     */
    protected void initFatDateRange() {
        // 关联日历
        mDateRange = new int[6];
        Calendar now = Calendar.getInstance();
        mDateRange[3] = now.get(Calendar.YEAR);
        mDateRange[4] = now.get(Calendar.MONTH) + 1;
        mDateRange[5] = now.get(Calendar.DAY_OF_MONTH);
        now.add(Calendar.YEAR, -25);
        mDateDefault = new int[]{ now.get(Calendar.YEAR), 1, 1 };
        now.add(Calendar.YEAR, -75);
        mDateRange[0] = now.get(Calendar.YEAR);
        mDateRange[1] = 1;
        mDateRange[2] = 1;
    }

    /**
     * The default is January 1 of the year six months back, and the start is January 1 six years
     * before that. Today in July of Y gives default Y/1/1 and start Y-6/1/1; today in March of Y
     * goes back to September of Y-1, giving default Y-1/1/1 and start Y-7/1/1.
     */
    protected void initBabyDateRange() {
        // 关联日历
        mDateRange = new int[6];
        Calendar now = Calendar.getInstance();
        mDateRange[3] = now.get(Calendar.YEAR);
        mDateRange[4] = now.get(Calendar.MONTH) + 1;
        mDateRange[5] = now.get(Calendar.DAY_OF_MONTH);
        now.add(Calendar.MONTH, -6);
        mDateDefault = new int[]{ now.get(Calendar.YEAR), 1, 1 };
        now.add(Calendar.YEAR, -6);
        mDateRange[0] = now.get(Calendar.YEAR);
        mDateRange[1] = 1;
        mDateRange[2] = 1;
    }

    /**
     * The range is fixed at 100 to 250 cm. Passing 0 for def means no stored height, and the
     * default becomes 170.
     */
    protected void initHeightRange(int def) {
        mHeightRange = new int[2];
        mHeightRange[0] = 100;
        mHeightRange[1] = 250;
        mHeightDefault = def == 0 ? 170 : def;
    }



    /**************************************
     * 对话框
     **************************************/
    // Dialog：未保存更改
    protected void dialogChangedNotSave() {
        // Asks whether to drop or keep unsaved edits. Both buttons clear changedButNotSave before
        // acting, so the edit no longer counts as unsaved once the user has chosen. Give up
        // triggers back navigation, and save runs the confirmedModify hook.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.changed_but_not_save_message);
        builder.setNegativeButton(R.string.give_up, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                changedButNotSave = false;
                mActivity.onBackPressed();
            }
        });
        builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                changedButNotSave = false;
                confirmedModify();
            }
        });
        builder.show();
    }



    /**************************************
     * 开启界面
     **************************************/
    // 开启称管理界面
    protected void startScale() {
        // 填写用户信息后，跳转到称管理界面
        Intent intent = new Intent(getContext(), ScaleActivity.class);
        // CLEAR_TOP reuses an existing ScaleActivity in the task and removes the activities above
        // it. The host activity is then finished as well.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        mActivity.finish();
    }


    /**************************************
     * 拍照和从相册中选择图片
     **************************************/
    private void startCamera() {
        // The photo always goes to image.jpg in the app's external pictures folder, overwriting
        // the previous shot.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File cameraFile = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "image.jpg");
        // 获取相机存储路径
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            cameraUri = FileProvider.getUriForFile(getContext(), "com.calnovex.pelbenix.fitbrick.provider", cameraFile);
            // 给启动的 Activity 授予临时权限
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            cameraUri = Uri.fromFile(cameraFile);
        }

        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        startActivityForResult(intent, TAKE_PHOTO);
    }

    private void startPicker() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // setDataAndType replaces the data set by the constructor with the same URI plus an image
        // MIME type. Calling setData or setType alone would clear the other.
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, PICK_PICTURE);
    }

    /**
     * Sends the image to the system crop action with a square aspect. return-data false makes the
     * cropper write the result to cropUri instead of returning a bitmap in the intent.
     */
    protected void cropImageUri(Uri pictureUri) {
        cropUri = Uri.fromFile(new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "crop_image.jpg"));
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(pictureUri, "image/*"); // 设置要裁剪的图片路径
        intent.putExtra("crop", "true");   // 允许裁剪
        intent.putExtra("aspectX", 1);   // 设置裁剪区域的宽度和高度比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);   // 不直接返回数据
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);  // 输出到设置的路径
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // 不需要人脸识别
        // 授予临时读取权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        startActivityForResult(intent, CROP_PICTURE);   // 开启裁剪
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, leaving the avatar and the changed flag as they
        // were.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case TAKE_PHOTO:
                    // 裁剪拍摄的图片
                    cropImageUri(cameraUri);
                    break;
                case PICK_PICTURE:
                    // 处理从相册选取的图片
                    Uri pictureUri = Uri.parse(AppUtils.getPath(getContext(), data.getData()));
                    cropImageUri(AppUtils.getImageContentUri(getContext(), new File(pictureUri.getPath()))); // Content
                    break;
                case CROP_PICTURE:
                    // The flag is set on every successful crop, even if the same picture was
                    // chosen again.
                    changedButNotSave = true;
                    tempIconUri = cropUri.toString();
                    refreshCropIcon(tempIconUri);
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_PHOTO) {
            // An interrupted request has no results and grants nothing.
            boolean permitted = grantResults.length > 0;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    permitted = true;
                } else {
                    permitted = false;
                }
                if (!permitted) {
                    Toast.makeText(getContext(), R.string.functionality_limited_message, Toast.LENGTH_LONG).show();
                    break;
                }
            }

            if (permitted) {
                startCamera();
            }
        } else if (requestCode == PERMISSION_PICTURE) {
            // Same rule for the gallery: every permission must be granted, and the first denial
            // shows the toast and stops the loop.
            boolean permitted = grantResults.length > 0;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    permitted = true;
                } else {
                    permitted = false;
                }
                if (!permitted) {
                    Toast.makeText(getContext(), R.string.functionality_limited_message, Toast.LENGTH_LONG).show();
                    break;
                }
            }

            if (permitted) {
                startPicker();
            }
        }
    }

    // 判断是否已有权限
    private boolean checkSelfPermission(String[] permissions) {
        // Before Android M, permissions are granted at install, so the check returns true. From M
        // on, the loop stops at the first missing permission; an empty array returns true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        boolean permitted = true;
        for (String permission : permissions) {
            if (getActivity().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                permitted = true;
            } else {
                permitted = false;
            }
            if (!permitted) {
                break;
            }
        }

        return permitted;
    }


    /**************************************
     * 保存用户信息
     **************************************/
    protected void convertTempIconUri() {
        // Copies the crop into the lasting icon file and points iconUri at it. If the copy throws,
        // the error is only printed and iconUri still points at the target file. tempIconUri is
        // not cleared here.
        if (!tempIconUri.isEmpty()) {
            File pictureFile = new File(Uri.parse(tempIconUri).getPath());
            File iconFile = getIconUriFile();
            try {
                FileUtils.copyFileByChannels(pictureFile, iconFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
            iconUri = Uri.fromFile(iconFile).toString();
        }
    }

    private File getIconUriFile() {
        // 以当前时间为后缀，为文件命名
        Date date = new Date(System.currentTimeMillis());
        // With the "Default" sentinel, a new file named UserHeadCache-yyyyMMddHHmmss.jpg is
        // created. Otherwise the existing avatar path is reused, so the old file is overwritten in
        // place and stays at the same URI.
        String currentTime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(date);
        if (iconUri.equals("Default")) {
            // 默认头像时新建缓存文件
            return new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "UserHeadCache" + "-" + currentTime + ".jpg");
        } else {
            // 文件本身的名字
            return new File(Uri.parse(iconUri).getPath());
        }
    }

    /**************************************
     * 性别选择
     **************************************/
    private void clearSelected() {
        // Fails if genderGroup is still null, so subclasses must set it before gender buttons can
        // be clicked.
        for (ImageButton ib : genderGroup) {
            ib.setSelected(false);
        }
    }

    /**
     * An image-button alternative to showGenderPicker that subclasses attach to the genderGroup
     * buttons. Clicking the gender already chosen changes nothing, so the flag stays as it was.
     */
    protected View.OnClickListener mGenderClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == genderGroup[0].getId()) {
                if (gender != 1) {
                    changedButNotSave = true;
                    gender = 1;
                    clearSelected();
                    genderGroup[0].setSelected(true);
                }
            } else if (view.getId() == genderGroup[1].getId()) {
                if (gender != 2) {
                    changedButNotSave = true;
                    gender = 2;
                    clearSelected();
                    genderGroup[1].setSelected(true);
                }
            }
        }
    };

    /**
     * Runs only for the guest account; for other accounts it does nothing here. The order matters:
     * the crop is copied first, then the caches are cleared so the overwritten avatar file draws
     * fresh, then saveUserLocal stores the data, and over finishes.
     */
    protected void saveUser(){
        if(mAccountId == Config.DefaultAccountId_Guest) {
            convertTempIconUri();
            clearImageLoader(ImageLoader.getInstance());
            saveUserLocal();
            over();
        }
    }

}
