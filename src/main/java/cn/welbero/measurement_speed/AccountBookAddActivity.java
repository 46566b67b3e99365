/*
 * Runs an Android screen for entering account-book records on two tabs: an expense tab with seven
 * amount slots and an income tab with one. Each slot is keyed by a string resource id, and three
 * maps share that key: amountValues, textValues and picturesBySlot. A slot's remark and pictures
 * are edited in a dialog opened from its icon, and picked pictures come back through
 * onActivityResult into the slot that currentFieldKey names. On submit, a valid slot with no
 * pictures is saved at once through AccountBookSaver. A slot with pictures first uploads each one
 * with Retrofit and is saved only when every upload for that slot has reported success. Switching
 * tabs rebuilds the slot keys and wipes remarks and pictures, so slotIds must be filled before
 * resetSlots runs.
 */
package cn.welbero.measurement_speed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.MeasureApi;
import app.platform.ActivityHelper;
import app.platform.ImagePicker;
import app.platform.MapUtils;
import app.map.ui.AccountBookSaver;
import app.map.ui.DatePickerHelper;
import app.map.ui.DialogHelper;
import app.map.ui.StatusBarHelper;

import cn.welbero.measurement_speed.adapter.ParcelsEditingAdapter;
import cn.welbero.measurement_speed.util.ApiSetImage;
import cn.welbero.measurement_speed.util.Income;
import cn.welbero.measurement_speed.util.Pay;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Implements View.OnClickListener so that bindViews can register the activity itself on each
 * tappable view, and onClick then dispatches by view id.
 */
public class AccountBookAddActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Both this field and context hold the activity itself. The constructor sets them, so
     * anonymous listeners and helper objects can be handed a plain reference.
     */
    public Activity activity;
    public Context context;
    /**
     * Assigned only in showPickDialog, from the dialog's own layout, so it points at the progress
     * view of the most recently opened remark dialog. uploadImage shows and hides it.
     */
    public ConstraintLayout progressLayout;
    public TextView expenseTab;
    public TextView incomeTab;
    public View expenseIndicator;
    public View incomeIndicator;
    public EditText amountInput1;
    public ImageView photoIcon1;
    public EditText amountInput2;
    public ImageView photoIcon2;
    public EditText amountInput3;
    public ImageView photoIcon3;
    public EditText amountInput4;
    public ImageView photoIcon4;
    public EditText amountInput5;
    public ImageView photoIcon5;
    public EditText amountInput6;
    public ImageView photoIcon6;
    public EditText amountInput7;
    public ImageView photoIcon7;
    public EditText customTitleInput;
    public TextView incomeDateText;
    public EditText incomeAmountInput;
    public EditText incomeTitleInput;
    public ImageView incomePhotoIcon;
    public RecyclerView pictureRecycler;
    /**
     * Rebuilt on each showPictures call around the list being shown.
     */
    public ParcelsEditingAdapter pictureAdapter;
    public ConstraintLayout bottomLayout;
    public TextView submitButton;
    public LinearLayout expensePanel;
    public LinearLayout incomePanel;
    public LinearLayout dateRow;
    public TextView dateText;
    /**
     * Created once in onCreate and shared by every save call. onClick hands it the submit button
     * before each submit, and submitExpense and submitIncome give it the number of saves started.
     */
    public AccountBookSaver recordSubmitter;
    /**
     * Title shown in the remark dialog. showPickDialog picks its source according to pickTarget.
     */
    public String dialogTitle;
    /**
     * Slot key that the next picture result belongs to. showPickDialog sets it, and the gallery
     * and camera handlers set it again, because onActivityResult files the picked paths under this
     * key.
     */
    public Integer currentFieldKey;
    /**
     * Cap handed to the picker. It starts at 9, and showPictures resets it to 9 minus the number
     * shown, so a slot holding 4 pictures lets the picker add at most 5.
     */
    public int maxPictureCount = 9;
    /**
     * Maps each slot key to the trimmed text of its amount input, or "0" when that input is blank.
     * watchAmount keeps it current and resetSlots seeds it.
     */
    public Map<Integer, String> amountValues = new HashMap();
    /**
     * Remark text per slot key. resetSlots sets it to "", and the dialog's save button overwrites
     * it.
     */
    public Map<Integer, String> textValues = new HashMap();
    /**
     * Comma-joined image names returned by the server for the income slot. The leading comma is
     * cut off once incomeUploadedCount reaches the batch size.
     */
    public String incomePictureUrls = "";
    /**
     * Successful income uploads in the current batch. submitIncome resets it before the batch and
     * uploadImage resets it after the save.
     */
    public int incomeUploadedCount = 0;
    /**
     * Local picture paths per slot key. resetSlots gives each current slot its own empty list, and
     * onActivityResult appends to that list or replaces it.
     */
    public Map<Integer, ArrayList<String>> picturesBySlot = new HashMap();
    /**
     * Working list for the open slot. It usually refers to the same list object stored in
     * picturesBySlot for currentFieldKey.
     */
    public ArrayList<String> selectedPaths;
    /**
     * Used both as the request code for ImageEnlargeActivity and as the result code expected back,
     * so onActivityResult can tell that screen's answer apart from picker results.
     */
    public int requestCodePick = 10;
    /**
     * Base address used for the Retrofit upload client and passed to ParcelsEditingAdapter.
     */
    public String baseUrl = "https://records.example";
    /**
     * Read from the "measurement" preferences in onCreate and sent with every upload and save. It
     * is null when no token is stored.
     */
    public String apiToken;
    /**
     * True while the expense tab is shown. updatePhotoIcons, the submit case in onClick and the
     * upload callback all branch on it.
     */
    public boolean isExpenseTab = true;
    /**
     * Today's date in yyyy-MM-dd form. initExpenseSlots and initIncomeSlot write it into the date
     * labels, which the saves then read back.
     */
    public String todayDate;
    /**
     * Keys of the slots on the current tab. resetSlots seeds the three maps from this list.
     */
    public List<Integer> slotIds = new ArrayList();
    /**
     * Chooses the dialog title source: 0 uses the resource string for the key, 1 uses
     * customTitleInput and 2 uses incomeTitleInput. onClick sets it back to 0 on every click
     * before dispatching.
     */
    public int pickTarget = 0;

    public AccountBookAddActivity() {
        this.activity = this;
        this.context = this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The steps below run in a fixed order. bindViews must finish before initExpenseSlots,
        // which writes into dateText. The slot maps must be seeded before any dialog or icon
        // update reads them.
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_account_book_add);
        new ActivityHelper(this.context, this.activity);
        (new StatusBarHelper(this.activity)).setLightStatusBar();
        // A missing "api_token" key yields null rather than an exception.
        SharedPreferences sharedPreferences = this.getSharedPreferences("measurement", Context.MODE_PRIVATE);
        this.apiToken = sharedPreferences.getString("api_token", null);
        this.recordSubmitter = new AccountBookSaver(this.context, this.activity);
        Calendar calendar = Calendar.getInstance();
        // No locale is given, so the pattern uses the device's default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        this.todayDate = sdf.format(calendar.getTime());
        this.bindViews();
        this.initExpenseSlots();
        // isExpenseTab starts true, so the first layout shows the expense panel and hides the
        // income panel.
        this.updateTabs();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Results with request code 188 or 909 are read as picker results through
            // PictureSelector.obtainMultipleResult.
            if (requestCode == 188 || requestCode == 909) {
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                // New picks are appended to the slot's existing list, so repeated picks add up.
                // Example: a slot holding 2 paths plus a pick of 3 gives 5, and showPictures then
                // sets maxPictureCount to 4.
                if (this.picturesBySlot.get(this.currentFieldKey) != null) {
                    this.selectedPaths = this.picturesBySlot.get(this.currentFieldKey);
                } else {
                    this.selectedPaths = new ArrayList();
                }

                for(int i = 0; i < selectList.size(); ++i) {
                    // Above API level P the code takes getAndroidQToPath, and on older levels it
                    // takes the plain path.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                        this.selectedPaths.add(selectList.get(i).getAndroidQToPath());
                    } else {
                        this.selectedPaths.add(selectList.get(i).getPath());
                    }
                }

                // Putting the list back matters when a new list was created just above. It also
                // keeps the map and selectedPaths pointing at the same object.
                this.picturesBySlot.put(this.currentFieldKey, this.selectedPaths);
                this.showPictures(this.selectedPaths);
            }
        } else if (resultCode == this.requestCodePick && requestCode == this.requestCodePick) {
            this.selectedPaths.clear();
            this.selectedPaths = data.getStringArrayListExtra("list");
            this.picturesBySlot.put(this.currentFieldKey, this.selectedPaths);
            this.showPictures(this.selectedPaths);
        }

    }

    /**
     * Opens the remark and picture dialog for one slot key and loads its saved remark and
     * pictures. The dialog's buttons write back only into the slot maps, and the picture buttons
     * start pickers whose results come back through onActivityResult.
     */
    public void showPickDialog(final Integer fieldKey) {
        final DialogHelper dialogHelper = new DialogHelper(this.context);
        View dialogView = dialogHelper.showDialog(R.layout.dialog_account_book_remarks, R.style.app_dialog, Gravity.CENTER, R.string.dialog_message_default, false);
        // After resetSlots this is "" rather than null for every current slot.
        String savedText = this.textValues.get(fieldKey);
        this.currentFieldKey = fieldKey;
        // Points selectedPaths at the slot's stored list. The preview-result branch of
        // onActivityResult relies on this.
        this.selectedPaths = this.picturesBySlot.get(fieldKey);
        if (this.pickTarget == 0) {
            // Slot keys are string resource ids, so the key itself resolves to the slot's display
            // name.
            this.dialogTitle = this.getResources().getString(fieldKey);
        } else if (this.pickTarget == 1) {
            this.dialogTitle = this.customTitleInput.getText().toString();
        } else if (this.pickTarget == 2) {
            this.dialogTitle = this.incomeTitleInput.getText().toString();
        }

        // Stored on the activity because uploadImage later toggles this view.
        this.progressLayout = dialogView.findViewById(R.id.edittext_beizhu_prpgress);
        TextView tvTitle = dialogView.findViewById(R.id.eitetext_beizhu_name);
        tvTitle.setText(this.dialogTitle);
        final EditText etRemark = dialogView.findViewById(R.id.eitetext_beizhu_edittext);
        etRemark.setText(savedText);
        TextView btnSave = dialogView.findViewById(R.id.eitetext_beizhu_off);
        TextView btnCancel = dialogView.findViewById(R.id.eitetext_beizhu_no);
        // The recycler is also kept on the activity, because showPictures, which is called from
        // onActivityResult, attaches its adapter here.
        this.pictureRecycler = dialogView.findViewById(R.id.dialog_edtitext_beizhu_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.context);
        // Pictures scroll sideways in one row.
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        this.pictureRecycler.setLayoutManager(layoutManager);
        // resetSlots gives every current slot an empty list, so this runs for each of them. With
        // an empty list it also sets maxPictureCount back to 9, which clears any smaller cap left
        // by an earlier slot.
        if (this.picturesBySlot.get(fieldKey) != null) {
            this.showPictures(this.picturesBySlot.get(fieldKey));
        }

        dialogView.findViewById(R.id.dialog_edtitext_beizhu_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set again at tap time, so the picker result is filed under this dialog's slot.
                AccountBookAddActivity.this.currentFieldKey = fieldKey;
                (new ImagePicker()).pickImagesWithCamera(AccountBookAddActivity.this.activity, AccountBookAddActivity.this.maxPictureCount);
            }
        });
        dialogView.findViewById(R.id.dialog_edtitext_beizhu_xiangji).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the gallery button, but opens the camera with the same remaining-count
                // cap.
                AccountBookAddActivity.this.currentFieldKey = fieldKey;
                (new ImagePicker()).takePhoto(AccountBookAddActivity.this.activity, AccountBookAddActivity.this.maxPictureCount);
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The remark is read only on save, so text typed in the dialog is lost if the
                // dialog is cancelled.
                String remarkText = etRemark.getText().toString();
                AccountBookAddActivity.this.textValues.put(fieldKey, remarkText);
                dialogHelper.dismiss();
                // Refreshes the slot icons so they reflect the new remark and any pictures added
                // while the dialog was open.
                AccountBookAddActivity.this.updatePhotoIcons();
            }
        });
        // Pictures are already stored by onActivityResult, so cancelling discards only unsaved
        // remark text. The icons are still refreshed because picture changes may have happened.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogHelper.dismiss();
                AccountBookAddActivity.this.updatePhotoIcons();
            }
        });
    }

    public void showPictures(final ArrayList<String> paths) {
        // The remaining allowance is recomputed from the list being shown. Example: 3 paths leave
        // room for 6 more.
        this.maxPictureCount = 9 - paths.size();
        // A new adapter is built on each call instead of notifying the old one, so the recycler
        // always shows the current list.
        this.pictureAdapter = new ParcelsEditingAdapter(this.activity, paths, this.context, this.baseUrl, true);
        this.pictureRecycler.setAdapter(this.pictureAdapter);
        this.pictureAdapter.setListener(new ParcelsEditingAdapter.PhotoClickListener() {
            @Override
            public void onItemClick(int position) {
                // Tapping a picture opens ImageEnlargeActivity with the whole list and the tapped
                // position. The "requestCode" extra and the request code both carry
                // requestCodePick, whose answer is handled in onActivityResult.
                Intent intent = new Intent(AccountBookAddActivity.this.context, ImageEnlargeActivity.class);
                intent.putStringArrayListExtra("list", paths);
                intent.putExtra("position", position);
                intent.putExtra("boolean", true);
                intent.putExtra("requestCode", AccountBookAddActivity.this.requestCodePick);
                AccountBookAddActivity.this.startActivityForResult(intent, AccountBookAddActivity.this.requestCodePick);
            }
        });
    }

    /**
     * Looks up the views, pairs each amount input with its slot key through watchAmount and
     * registers the activity as click listener. The numbered fields map to keys as follows: 1
     * rengong, 2 weixiu, 3 you, 4 wuliu, 5 zhusu, 6 canyin, 7 qita. The pictureUrls and
     * uploadedCount suffixes follow the same numbering.
     */
    public final void bindViews() {
        ConstraintLayout expenseTabLayout = (ConstraintLayout)this.findViewById(R.id.account_book_add_expenditure);
        // Both tab headers send their clicks to onClick, where each tab switch rebuilds that tab's
        // slots.
        expenseTabLayout.setOnClickListener(this);
        ConstraintLayout incomeTabLayout = (ConstraintLayout)this.findViewById(R.id.account_book_add_new_revenue);
        incomeTabLayout.setOnClickListener(this);
        ConstraintLayout backLayout = (ConstraintLayout)this.findViewById(R.id.account_book_add_fanhui);
        backLayout.setOnClickListener(this);
        this.bottomLayout = (ConstraintLayout)this.findViewById(R.id.account_book_add_progressbar_layout);
        this.submitButton = (TextView)this.findViewById(R.id.account_book_add_preservation);
        this.amountInput1 = (EditText)this.findViewById(R.id.account_book_add_rengong_price);
        this.watchAmount(this.amountInput1, R.string.account_type_rengong);
        this.photoIcon1 = (ImageView)this.findViewById(R.id.account_book_add_rengong_remarks);
        this.amountInput2 = (EditText)this.findViewById(R.id.account_book_add_weixui_price);
        this.watchAmount(this.amountInput2, R.string.account_type_weixiu);
        this.photoIcon2 = (ImageView)this.findViewById(R.id.account_book_add_weixui_remarks);
        this.amountInput3 = (EditText)this.findViewById(R.id.account_book_add_you_price);
        this.watchAmount(this.amountInput3, R.string.account_type_you);
        this.photoIcon3 = (ImageView)this.findViewById(R.id.account_book_add_you_remarks);
        this.amountInput4 = (EditText)this.findViewById(R.id.account_book_add_wuliu_price);
        this.watchAmount(this.amountInput4, R.string.account_type_wuliu);
        this.photoIcon4 = (ImageView)this.findViewById(R.id.account_book_add_wuliu_remarks);
        this.amountInput5 = (EditText)this.findViewById(R.id.account_book_add_zhusu_price);
        this.watchAmount(this.amountInput5, R.string.account_type_zhusu);
        this.photoIcon5 = (ImageView)this.findViewById(R.id.account_book_add_zhusu_remarks);
        this.amountInput6 = (EditText)this.findViewById(R.id.account_book_add_canyin_price);
        this.watchAmount(this.amountInput6, R.string.account_type_canyin);
        this.photoIcon6 = (ImageView)this.findViewById(R.id.account_book_add_canyin_remarks);
        this.amountInput7 = (EditText)this.findViewById(R.id.account_book_add_qita_price);
        this.watchAmount(this.amountInput7, R.string.account_type_qita);
        // Holds the title used for the custom expense entry. Both the dialog title and the saved
        // record take their name from here.
        this.customTitleInput = (EditText)this.findViewById(R.id.account_book_add_qita_text);
        this.photoIcon7 = (ImageView)this.findViewById(R.id.account_book_add_qita_remarks);
        this.dateRow = (LinearLayout)this.findViewById(R.id.account_book_add_shijian);
        this.dateText = (TextView)this.findViewById(R.id.account_book_add_expenditure_shijian_date);
        this.submitButton.setOnClickListener(this);
        this.dateRow.setOnClickListener(this);
        // The amount inputs also get the activity as click listener, but onClick has no case for
        // their ids, so those clicks fall to the default branch.
        this.amountInput1.setOnClickListener(this);
        this.photoIcon1.setOnClickListener(this);
        this.amountInput2.setOnClickListener(this);
        this.photoIcon2.setOnClickListener(this);
        this.amountInput3.setOnClickListener(this);
        this.photoIcon3.setOnClickListener(this);
        this.amountInput4.setOnClickListener(this);
        this.photoIcon4.setOnClickListener(this);
        this.amountInput5.setOnClickListener(this);
        this.photoIcon5.setOnClickListener(this);
        this.amountInput6.setOnClickListener(this);
        this.photoIcon6.setOnClickListener(this);
        this.amountInput7.setOnClickListener(this);
        this.photoIcon7.setOnClickListener(this);
        this.expenseTab = (TextView)this.findViewById(R.id.account_book_add_expenditure_text);
        this.expenseIndicator = this.findViewById(R.id.account_book_add_expenditure_view);
        this.expensePanel = (LinearLayout)this.findViewById(R.id.account_book_add_expenditure_layout);
        this.incomePanel = (LinearLayout)this.findViewById(R.id.account_book_add_revenue_layout);
        this.incomeTab = (TextView)this.findViewById(R.id.account_book_add_revenue_text);
        this.incomeIndicator = this.findViewById(R.id.account_book_add_revenue_view);
        this.incomeTitleInput = (EditText)this.findViewById(R.id.account_book_add_qitashouru_text);
        this.incomeAmountInput = (EditText)this.findViewById(R.id.account_book_add_qitashouru_price);
        // The income amount uses key account_type_qitashouru, the only slot initIncomeSlot
        // creates.
        this.watchAmount(this.incomeAmountInput, R.string.account_type_qitashouru);
        this.incomePhotoIcon = (ImageView)this.findViewById(R.id.account_book_add_qitashouru_remarks);
        this.incomePhotoIcon.setOnClickListener(this);
        LinearLayout incomeDateRow = (LinearLayout)this.findViewById(R.id.account_book_add_new_revenue_qitashouru_shijian_layout);
        incomeDateRow.setOnClickListener(this);
        this.incomeDateText = (TextView)this.findViewById(R.id.account_book_add_revenue_shijian_date);
        // Each amount input gets a decimal-point watcher in addition to the one from watchAmount,
        // and every watcher runs on each edit.
        this.watchDecimal(this.amountInput6);
        this.watchDecimal(this.amountInput6);
        this.watchDecimal(this.amountInput5);
        this.watchDecimal(this.amountInput4);
        this.watchDecimal(this.amountInput3);
        this.watchDecimal(this.amountInput2);
        this.watchDecimal(this.amountInput1);
        this.watchDecimal(this.amountInput7);
        this.watchDecimal(this.incomeAmountInput);
    }

    /**
     * Keeps amountValues in step with one input by storing the trimmed text after each change.
     * Example: "  12.5 " is stored as "12.5", and a cleared field is stored as "0".
     */
    public final void watchAmount(EditText et, final Integer fieldKey) {
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().trim().length() > 0) {
                    AccountBookAddActivity.this.amountValues.put(fieldKey, editable.toString().trim());
                } else {
                    AccountBookAddActivity.this.amountValues.put(fieldKey, "0");
                }

            }
        });
    }

    /**
     * Written by every watchDecimal watcher just before an edit, so it holds the pre-edit text of
     * whichever watched input changed last.
     */
    public String lastTypedText;

    /**
     * Colour R.color.account_book_tab_selected marks the selected tab and R.color.account_book_tab_normal the other. Only the selected tab's
     * indicator and panel are shown.
     */
    public void updateTabs() {
        if (this.isExpenseTab) {
            this.expenseTab.setTextColor(this.getResources().getColor(R.color.account_book_tab_selected, null));
            this.expenseIndicator.setVisibility(View.VISIBLE);
            this.incomeTab.setTextColor(this.getResources().getColor(R.color.account_book_tab_normal, null));
            // The indicator uses INVISIBLE and keeps its space, while the panels use GONE and
            // collapse, so only the content area changes size.
            this.incomeIndicator.setVisibility(View.INVISIBLE);
            this.expensePanel.setVisibility(View.VISIBLE);
            this.incomePanel.setVisibility(View.GONE);
        } else {
            this.incomeTab.setTextColor(this.getResources().getColor(R.color.account_book_tab_selected, null));
            this.incomeIndicator.setVisibility(View.VISIBLE);
            this.expenseTab.setTextColor(this.getResources().getColor(R.color.account_book_tab_normal, null));
            this.expenseIndicator.setVisibility(View.INVISIBLE);
            this.expensePanel.setVisibility(View.GONE);
            this.incomePanel.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Drops every key first and then seeds only the ids in slotIds, so keys from the other tab
     * disappear. Each slot gets amount "0", remark "" and its own new empty list. Any list held in
     * selectedPaths from before no longer belongs to the map.
     */
    public final void resetSlots() {
        this.textValues.clear();
        this.picturesBySlot.clear();
        this.amountValues.clear();

        for (Integer id : slotIds) {

            // Slots start with "0" to match what watchAmount stores for a blank input.
            this.amountValues.put(id, "0");
            this.textValues.put(id, "");
            this.picturesBySlot.put(id, new ArrayList());
        }

    }

    /**
     * The expense tab uses seven slots. The last id, R.string.account_type_qita, is the custom-title slot. Calling
     * this clears all remarks and pictures.
     */
    public void initExpenseSlots() {
        // Switching to this tab also resets the expense date to today.
        this.dateText.setText(this.todayDate);
        // Only membership matters here, because resetSlots uses the ids as map keys.
        this.slotIds.clear();
        this.slotIds.add(R.string.account_type_canyin);
        this.slotIds.add(R.string.account_type_zhusu);
        this.slotIds.add(R.string.account_type_wuliu);
        this.slotIds.add(R.string.account_type_you);
        this.slotIds.add(R.string.account_type_weixiu);
        this.slotIds.add(R.string.account_type_rengong);
        this.slotIds.add(R.string.account_type_qita);
        this.resetSlots();
    }

    /**
     * The income tab has one slot, account_type_qitashouru. Calling this resets the income date to
     * today and clears every remark and picture.
     */
    public void initIncomeSlot() {
        this.incomeDateText.setText(this.todayDate);
        this.slotIds.clear();
        this.slotIds.add(R.string.account_type_qitashouru);
        this.resetSlots();
    }

    /**
     * Sets each visible slot's icon to the empty or the filled image from its remark and picture
     * count. Only the slots of the current tab are touched.
     */
    public void updatePhotoIcons() {
        if (this.isExpenseTab) {
            // A slot is checked if either map has an entry. The body then reads both, which works
            // because resetSlots always adds both entries together.
            if (this.textValues.get(R.string.account_type_rengong) != null || this.picturesBySlot.get(R.string.account_type_rengong) != null) {
                String remark = this.textValues.get(R.string.account_type_rengong);
                int imgCount = this.picturesBySlot.get(R.string.account_type_rengong).size();
                // A slot shows the empty icon only when the remark is "" and it has no pictures.
                // Example: remark "" and 1 picture shows the filled icon, and remark "x" with 0
                // pictures also shows it.
                if (remark.equals("") && imgCount <= 0) {
                    this.photoIcon1.setImageResource(R.mipmap.account_remark_empty);
                } else {
                    this.photoIcon1.setImageResource(R.mipmap.account_remark_filled);
                }
            }

            if (this.textValues.get(R.string.account_type_weixiu) != null || this.picturesBySlot.get(R.string.account_type_weixiu) != null) {
                String remark = this.textValues.get(R.string.account_type_weixiu);
                int imgCount = this.picturesBySlot.get(R.string.account_type_weixiu).size();
                if (remark.equals("") && imgCount <= 0) {
                    this.photoIcon2.setImageResource(R.mipmap.account_remark_empty);
                } else {
                    this.photoIcon2.setImageResource(R.mipmap.account_remark_filled);
                }
            }

            if (this.textValues.get(R.string.account_type_canyin) != null || this.picturesBySlot.get(R.string.account_type_canyin) != null) {
                String remark = this.textValues.get(R.string.account_type_canyin);
                int imgCount = this.picturesBySlot.get(R.string.account_type_canyin).size();
                if (remark.equals("") && imgCount <= 0) {
                    this.photoIcon6.setImageResource(R.mipmap.account_remark_empty);
                } else {
                    this.photoIcon6.setImageResource(R.mipmap.account_remark_filled);
                }
            }

            if (this.textValues.get(R.string.account_type_qita) != null || this.picturesBySlot.get(R.string.account_type_qita) != null) {
                String remark = this.textValues.get(R.string.account_type_qita);
                int imgCount = this.picturesBySlot.get(R.string.account_type_qita).size();
                if (remark.equals("") && imgCount <= 0) {
                    this.photoIcon7.setImageResource(R.mipmap.account_remark_empty);
                } else {
                    this.photoIcon7.setImageResource(R.mipmap.account_remark_filled);
                }
            }

            if (this.textValues.get(R.string.account_type_you) != null || this.picturesBySlot.get(R.string.account_type_you) != null) {
                String remark = this.textValues.get(R.string.account_type_you);
                int imgCount = this.picturesBySlot.get(R.string.account_type_you).size();
                if (remark.equals("") && imgCount <= 0) {
                    this.photoIcon3.setImageResource(R.mipmap.account_remark_empty);
                } else {
                    this.photoIcon3.setImageResource(R.mipmap.account_remark_filled);
                }
            }

            if (this.textValues.get(R.string.account_type_wuliu) != null || this.picturesBySlot.get(R.string.account_type_wuliu) != null) {
                String remark = this.textValues.get(R.string.account_type_wuliu);
                int imgCount = this.picturesBySlot.get(R.string.account_type_wuliu).size();
                if (remark.equals("") && imgCount <= 0) {
                    this.photoIcon4.setImageResource(R.mipmap.account_remark_empty);
                } else {
                    this.photoIcon4.setImageResource(R.mipmap.account_remark_filled);
                }
            }

            if (this.textValues.get(R.string.account_type_zhusu) != null || this.picturesBySlot.get(R.string.account_type_zhusu) != null) {
                String remark = this.textValues.get(R.string.account_type_zhusu);
                int imgCount = this.picturesBySlot.get(R.string.account_type_zhusu).size();
                if (remark.equals("") && imgCount <= 0) {
                    this.photoIcon5.setImageResource(R.mipmap.account_remark_empty);
                } else {
                    this.photoIcon5.setImageResource(R.mipmap.account_remark_filled);
                }
            }
        } else if (!this.isExpenseTab && (this.textValues.get(R.string.account_type_qitashouru) != null || this.picturesBySlot.get(R.string.account_type_qitashouru) != null)) {
            String remark = this.textValues.get(R.string.account_type_qitashouru);
            int imgCount = this.picturesBySlot.get(R.string.account_type_qitashouru).size();
            if (remark.equals("") && imgCount <= 0) {
                this.incomePhotoIcon.setImageResource(R.mipmap.account_remark_empty);
            } else {
                this.incomePhotoIcon.setImageResource(R.mipmap.account_remark_filled);
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Resetting first means only the two custom-title icons below leave pickTarget at 1 or 2.
        this.pickTarget = 0;
        switch(v.getId()) {
            case R.id.account_book_add_expenditure:
                // The slots are reset before the flag is set. Tapping the tab that is already
                // shown still wipes its remarks and pictures and resets its date.
                this.initExpenseSlots();
                this.isExpenseTab = true;
                this.updateTabs();
                break;
            case R.id.account_book_add_new_revenue:
                // Resets the income slot before switching, so earlier expense entries disappear
                // from the maps. The expense inputs keep their text.
                this.initIncomeSlot();
                this.isExpenseTab = false;
                this.updateTabs();
                break;
            case R.id.account_book_add_rengong_remarks:
                this.showPickDialog(R.string.account_type_rengong);
                break;
            case R.id.account_book_add_weixui_remarks:
                this.showPickDialog(R.string.account_type_weixiu);
                break;
            case R.id.account_book_add_you_remarks:
                this.showPickDialog(R.string.account_type_you);
                break;
            case R.id.account_book_add_wuliu_remarks:
                this.showPickDialog(R.string.account_type_wuliu);
                break;
            case R.id.account_book_add_zhusu_remarks:
                this.showPickDialog(R.string.account_type_zhusu);
                break;
            case R.id.account_book_add_canyin_remarks:
                this.showPickDialog(R.string.account_type_canyin);
                break;
            case R.id.account_book_add_qita_remarks:
                // Must be set before showPickDialog, which reads it to pick the dialog title.
                this.pickTarget = 1;
                this.showPickDialog(R.string.account_type_qita);
                break;
            case R.id.account_book_add_qitashouru_remarks:
                this.pickTarget = 2;
                this.showPickDialog(R.string.account_type_qitashouru);
                break;
            case R.id.account_book_add_shijian:
                // The helper writes the picked date into dateText, and submitExpense reads that
                // text for every expense record.
                DatePickerHelper datePickerHelper = new DatePickerHelper(this.context);
                datePickerHelper.showDatePicker(this.dateText, true);
                break;
            case R.id.account_book_add_new_revenue_qitashouru_shijian_layout:
                DatePickerHelper incomeDatePickerHelper = new DatePickerHelper(this.context);
                incomeDatePickerHelper.showDatePicker(this.incomeDateText, true);
                break;
            case R.id.account_book_add_preservation:
                // The saver is given the button before any save starts. The button is disabled to
                // block repeated taps, and the submit methods turn it back on when nothing was
                // started or an amount is rejected.
                this.recordSubmitter.setSubmitView(this.submitButton);
                this.submitButton.setClickable(false);
                if (this.isExpenseTab) {
                    // Starts the count at 0, and the method adds one for each save it starts.
                    this.submitExpense(0);
                } else if (!this.isExpenseTab) {
                    this.submitIncome(0);
                }
                break;
            case R.id.account_book_add_fanhui:
                // If the launching intent has a "jump" extra equal to "jump", the screen returns
                // to HomeMenuActivity. Otherwise it goes to AccountBookListMenuActivity. In both
                // cases this activity finishes.
                Intent thisIntent = this.getIntent();
                Intent backIntent;
                if (thisIntent.getStringExtra("jump") != null && thisIntent.getStringExtra("jump").equals("jump")) {
                    backIntent = new Intent(this.context, HomeMenuActivity.class);
                } else {
                    backIntent = new Intent(this.context, AccountBookListMenuActivity.class);
                }

                // Passing 0 for both animations turns off the switch animation.
                this.overridePendingTransition(0, 0);
                this.startActivity(backIntent);
                this.finish();
                break;
            default:
                break;
        }

    }

    /**
     * The back key takes the same route as the back button in onClick. Both branches return true,
     * so the event is reported as handled whatever the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent thisIntent = this.getIntent();
            Intent backIntent;
            if (thisIntent.getStringExtra("jump") != null && thisIntent.getStringExtra("jump").equals("jump")) {
                backIntent = new Intent(this.context, HomeMenuActivity.class);
            } else {
                backIntent = new Intent(this.context, AccountBookListMenuActivity.class);
            }

            this.overridePendingTransition(0, 0);
            this.startActivity(backIntent);
            this.finish();
            return true;
        } else {
            return true;
        }
    }

    // Uploaded image paths (comma separated) and upload counts per expense slot
    public String pictureUrls6 = "";
    /**
     * The numbered fields follow the amountInputN pairing from bindViews. The pictureUrls fields
     * collect names returned by the server, and the counts track finished uploads in the current
     * batch.
     */
    public String pictureUrls5 = "";
    public String pictureUrls4 = "";
    public String pictureUrls3 = "";
    public String pictureUrls2 = "";
    public String pictureUrls1 = "";
    public String pictureUrls7 = "";
    public int uploadedCount6 = 0;
    public int uploadedCount5 = 0;
    public int uploadedCount4 = 0;
    public int uploadedCount3 = 0;
    public int uploadedCount2 = 0;
    public int uploadedCount1 = 0;
    public int uploadedCount7 = 0;

    /**
     * Shown after the slot's title in the toast for a rejected amount.
     */
    public String invalidAmountMessage = "请输入正确的金额";

    /**
     * Text that Double.valueOf cannot parse becomes 0, which then fails the "above 0" test, so it
     * is reported as an invalid amount. Example: "abc" gives 0. Callers rule out blank text before
     * calling.
     */
    private double parseAmount(String text) {
        try {
            return Double.valueOf(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Validates each of the seven expense slots in turn and starts one save per valid slot. number
     * counts the saves started, both the direct saves and the upload batches, and is handed to
     * setTotal. An empty input skips its slot. A valid amount is above 0 and at most
     * 100000000. Text that does not parse as a number is treated as an invalid amount.
     */
    public final void submitExpense(int number) {
        double amount;
        // Slots are handled in this order: canyin, zhusu, wuliu, you, weixiu, rengong, then the
        // custom slot. Every slot is checked even after an earlier one fails.
        if (!this.amountInput6.getText().toString().trim().equals("")) {
            amount = this.parseAmount(this.amountInput6.getText().toString().trim());
            // Example bounds: "0" is rejected, "100000000" is accepted and "100000000.01" is
            // rejected.
            if (!(amount <= 0) && !(amount > 100000000)) {
                // A slot with pictures adds 1 to number for the whole batch, not 1 per picture.
                // Its record is saved later inside the upload callback, once all counts uploads
                // have succeeded.
                if (this.picturesBySlot.get(R.string.account_type_canyin).size() > 0) {
                    ++number;
                    int counts = this.picturesBySlot.get(R.string.account_type_canyin).size();
                    List<String> paths = this.picturesBySlot.get(R.string.account_type_canyin);
                    // Clearing the counter and URL string first keeps leftovers from an earlier
                    // batch from filling up this one.
                    this.uploadedCount6 = 0;
                    this.pictureUrls6 = "";

                    // Each picture is uploaded as a separate asynchronous request. All of them
                    // carry the same counts and the same input, so the callback can tell when the
                    // slot's batch is complete.
                    for(int i = 0; i < paths.size(); ++i) {
                        File file = new File(paths.get(i));
                        this.uploadImage(file, this.amountInput6, R.string.account_type_canyin, counts, number);
                    }
                } else {
                    // With no pictures the record is saved at once. It uses the slot's resource
                    // title, the trimmed amount text, the remark, the expense date and the current
                    // pictureUrls6.
                    Pay payData = new Pay("", this.getResources().getString(R.string.account_type_canyin), this.amountInput6.getText().toString().trim(), this.textValues.get(R.string.account_type_canyin), this.dateText.getText().toString().trim(), this.pictureUrls6);
                    this.recordSubmitter.savePay(this.apiToken, payData, true);
                    // This slot counts after the save, while the later slots count before it.
                    // Either way number rises by 1 before setTotal reads it.
                    ++number;
                }
            } else {
                // A rejected amount re-enables the button and shows a toast, but the remaining
                // slots still run. Example: canyin "0" and zhusu "50" give a toast for canyin, a
                // save for zhusu and number 1.
                this.submitButton.setClickable(true);
                Toast.makeText(this.context, this.getResources().getString(R.string.account_type_canyin) + this.invalidAmountMessage, Toast.LENGTH_SHORT).show();
            }
        }

        if (!this.amountInput5.getText().toString().trim().equals("")) {
            amount = this.parseAmount(this.amountInput5.getText().toString().trim());
            if (!(amount <= 0) && !(amount > 100000000)) {
                if (this.picturesBySlot.get(R.string.account_type_zhusu).size() > 0) {
                    ++number;
                    int counts = this.picturesBySlot.get(R.string.account_type_zhusu).size();
                    List<String> paths = this.picturesBySlot.get(R.string.account_type_zhusu);
                    this.uploadedCount5 = 0;
                    this.pictureUrls5 = "";

                    for(int i = 0; i < paths.size(); ++i) {
                        File file = new File(paths.get(i));
                        this.uploadImage(file, this.amountInput5, R.string.account_type_zhusu, counts, number);
                    }
                } else {
                    ++number;
                    Pay payData = new Pay("", this.getResources().getString(R.string.account_type_zhusu), this.amountInput5.getText().toString().trim(), this.textValues.get(R.string.account_type_zhusu), this.dateText.getText().toString().trim(), this.pictureUrls5);
                    this.recordSubmitter.savePay(this.apiToken, payData, true);
                }
            } else {
                this.submitButton.setClickable(true);
                Toast.makeText(this.context, this.getResources().getString(R.string.account_type_zhusu) + this.invalidAmountMessage, Toast.LENGTH_SHORT).show();
            }
        }

        if (!this.amountInput4.getText().toString().trim().equals("")) {
            amount = this.parseAmount(this.amountInput4.getText().toString().trim());
            if (!(amount <= 0) && !(amount > 100000000)) {
                if (this.picturesBySlot.get(R.string.account_type_wuliu).size() > 0) {
                    ++number;
                    int counts = this.picturesBySlot.get(R.string.account_type_wuliu).size();
                    List<String> paths = this.picturesBySlot.get(R.string.account_type_wuliu);
                    this.uploadedCount4 = 0;
                    this.pictureUrls4 = "";

                    for(int i = 0; i < paths.size(); ++i) {
                        File file = new File(paths.get(i));
                        this.uploadImage(file, this.amountInput4, R.string.account_type_wuliu, counts, number);
                    }
                } else {
                    ++number;
                    Pay payData = new Pay("", this.getResources().getString(R.string.account_type_wuliu), this.amountInput4.getText().toString().trim(), this.textValues.get(R.string.account_type_wuliu), this.dateText.getText().toString().trim(), this.pictureUrls4);
                    this.recordSubmitter.savePay(this.apiToken, payData, true);
                }
            } else {
                this.submitButton.setClickable(true);
                Toast.makeText(this.context, this.getResources().getString(R.string.account_type_wuliu) + this.invalidAmountMessage, Toast.LENGTH_SHORT).show();
            }
        }

        if (!this.amountInput3.getText().toString().trim().equals("")) {
            amount = this.parseAmount(this.amountInput3.getText().toString().trim());
            if (!(amount <= 0) && !(amount > 100000000)) {
                if (this.picturesBySlot.get(R.string.account_type_you).size() > 0) {
                    ++number;
                    int counts = this.picturesBySlot.get(R.string.account_type_you).size();
                    List<String> paths = this.picturesBySlot.get(R.string.account_type_you);
                    this.uploadedCount3 = 0;
                    this.pictureUrls3 = "";

                    for(int i = 0; i < paths.size(); ++i) {
                        File file = new File(paths.get(i));
                        this.uploadImage(file, this.amountInput3, R.string.account_type_you, counts, number);
                    }
                } else {
                    ++number;
                    Pay payData = new Pay("", this.getResources().getString(R.string.account_type_you), this.amountInput3.getText().toString().trim(), this.textValues.get(R.string.account_type_you), this.dateText.getText().toString().trim(), this.pictureUrls3);
                    this.recordSubmitter.savePay(this.apiToken, payData, true);
                }
            } else {
                this.submitButton.setClickable(true);
                Toast.makeText(this.context, this.getResources().getString(R.string.account_type_you) + this.invalidAmountMessage, Toast.LENGTH_SHORT).show();
            }
        }

        if (!this.amountInput2.getText().toString().trim().equals("")) {
            amount = this.parseAmount(this.amountInput2.getText().toString().trim());
            if (!(amount <= 0) && !(amount > 100000000)) {
                if (this.picturesBySlot.get(R.string.account_type_weixiu).size() > 0) {
                    ++number;
                    int counts = this.picturesBySlot.get(R.string.account_type_weixiu).size();
                    List<String> paths = this.picturesBySlot.get(R.string.account_type_weixiu);
                    this.uploadedCount2 = 0;
                    this.pictureUrls2 = "";

                    for(int i = 0; i < paths.size(); ++i) {
                        File file = new File(paths.get(i));
                        this.uploadImage(file, this.amountInput2, R.string.account_type_weixiu, counts, number);
                    }
                } else {
                    ++number;
                    Pay payData = new Pay("", this.getResources().getString(R.string.account_type_weixiu), this.amountInput2.getText().toString().trim(), this.textValues.get(R.string.account_type_weixiu), this.dateText.getText().toString().trim(), this.pictureUrls2);
                    this.recordSubmitter.savePay(this.apiToken, payData, true);
                }
            } else {
                this.submitButton.setClickable(true);
                Toast.makeText(this.context, this.getResources().getString(R.string.account_type_weixiu) + this.invalidAmountMessage, Toast.LENGTH_SHORT).show();
            }
        }

        if (!this.amountInput1.getText().toString().trim().equals("")) {
            amount = this.parseAmount(this.amountInput1.getText().toString().trim());
            if (!(amount <= 0) && !(amount > 100000000)) {
                if (this.picturesBySlot.get(R.string.account_type_rengong).size() > 0) {
                    ++number;
                    int counts = this.picturesBySlot.get(R.string.account_type_rengong).size();
                    List<String> paths = this.picturesBySlot.get(R.string.account_type_rengong);
                    this.uploadedCount1 = 0;
                    this.pictureUrls1 = "";

                    for(int i = 0; i < paths.size(); ++i) {
                        File file = new File(paths.get(i));
                        this.uploadImage(file, this.amountInput1, R.string.account_type_rengong, counts, number);
                    }
                } else {
                    ++number;
                    Pay payData = new Pay("", this.getResources().getString(R.string.account_type_rengong), this.amountInput1.getText().toString().trim(), this.textValues.get(R.string.account_type_rengong), this.dateText.getText().toString().trim(), this.pictureUrls1);
                    this.recordSubmitter.savePay(this.apiToken, payData, true);
                }
            } else {
                this.submitButton.setClickable(true);
                Toast.makeText(this.context, this.getResources().getString(R.string.account_type_rengong) + this.invalidAmountMessage, Toast.LENGTH_SHORT).show();
            }
        }

        // Custom entry: its title comes from customTitleInput
        if (!this.amountInput7.getText().toString().trim().equals("")) {
            amount = this.parseAmount(this.amountInput7.getText().toString().trim());
            if (!(amount <= 0) && !(amount > 100000000)) {
                if (this.picturesBySlot.get(R.string.account_type_qita).size() > 0) {
                    // The custom slot also needs a non-empty title, with or without pictures. A
                    // blank title shows only a toast here. If nothing else was started, the final
                    // block re-enables the button.
                    if (this.customTitleInput.getText().toString().trim().length() > 0) {
                        ++number;
                        int counts = this.picturesBySlot.get(R.string.account_type_qita).size();
                        List<String> paths = this.picturesBySlot.get(R.string.account_type_qita);
                        this.uploadedCount7 = 0;
                        this.pictureUrls7 = "";

                        for(int i = 0; i < paths.size(); ++i) {
                            File file = new File(paths.get(i));
                            this.uploadImage(file, this.amountInput7, R.string.account_type_qita, counts, number);
                        }
                    } else {
                        Toast.makeText(this.context, "自定义标题不能为空", Toast.LENGTH_SHORT).show();
                    }
                } else if (this.customTitleInput.getText().toString().trim().length() > 0) {
                    ++number;
                    Pay payData = new Pay("", this.customTitleInput.getText().toString().trim(), this.amountInput7.getText().toString().trim(), this.textValues.get(R.string.account_type_qita), this.dateText.getText().toString().trim(), this.pictureUrls7);
                    this.recordSubmitter.savePay(this.apiToken, payData, true);
                } else {
                    Toast.makeText(this.context, "自定义标题不能为空", Toast.LENGTH_SHORT).show();
                }
            } else {
                this.submitButton.setClickable(true);
                // The toast for the custom slot uses the typed custom title in place of a resource
                // name.
                Toast.makeText(this.context, this.customTitleInput.getText().toString() + this.invalidAmountMessage, Toast.LENGTH_SHORT).show();
            }
        }

        // Example: two direct saves plus one slot uploading 3 pictures give number 3, because the
        // upload slot counts once. With 0 the progress area is hidden and the button is usable
        // again.
        if (number > 0) {
            this.bottomLayout.setVisibility(View.VISIBLE);
            this.recordSubmitter.setTotal(number);
        } else {
            this.bottomLayout.setVisibility(View.GONE);
            this.submitButton.setClickable(true);
        }

    }

    /**
     * Validates the single income slot the same way as an expense slot: blank is skipped, and the
     * amount must be above 0 and at most 100000000. The income title must also be non-empty. It
     * then saves directly or through an upload batch, and passes the started count to setTotal.
     */
    public final void submitIncome(int number) {
        if (!this.incomeAmountInput.getText().toString().trim().equals("")) {
            double amount = this.parseAmount(this.incomeAmountInput.getText().toString().trim());
            if (!(amount <= 0) && !(amount > 100000000)) {
                if (this.incomeTitleInput.getText().toString().trim().length() > 0) {
                    if (this.picturesBySlot.get(R.string.account_type_qitashouru).size() > 0) {
                        ++number;
                        int counts = this.picturesBySlot.get(R.string.account_type_qitashouru).size();
                        List<String> paths = this.picturesBySlot.get(R.string.account_type_qitashouru);
                        // Clearing these before the batch keeps names from an earlier batch out of
                        // this one.
                        this.incomeUploadedCount = 0;
                        this.incomePictureUrls = "";

                        for(int i = 0; i < paths.size(); ++i) {
                            File file = new File(paths.get(i));
                            this.uploadImage(file, this.incomeAmountInput, R.string.account_type_qitashouru, counts, number);
                        }
                    } else {
                        ++number;
                        // The Income object carries the amount, remark and income date. The
                        // picture string and the title go to saveIncome as separate arguments.
                        Income incomes = new Income("", this.incomeAmountInput.getText().toString().trim(), "", this.textValues.get(R.string.account_type_qitashouru), "", "", this.incomeDateText.getText().toString().trim(), "");
                        this.recordSubmitter.saveIncome(incomes, this.apiToken, this.incomePictureUrls, this.incomeTitleInput.getText().toString().trim(), true);
                    }
                } else {
                    Toast.makeText(this.context, "自定义标题不能为空", Toast.LENGTH_SHORT).show();
                }
            } else {
                this.submitButton.setClickable(true);
                // Uses the income title text as the label for the rejected amount.
                Toast.makeText(this.context, this.incomeTitleInput.getText().toString().trim() + this.invalidAmountMessage, Toast.LENGTH_SHORT).show();
            }
        }

        // Same closing rule as submitExpense: a positive count shows the progress area, and 0
        // hands the button back.
        if (number > 0) {
            this.bottomLayout.setVisibility(View.VISIBLE);
            this.recordSubmitter.setTotal(number);
        } else {
            this.bottomLayout.setVisibility(View.GONE);
            this.submitButton.setClickable(true);
        }
    }


    /**
     * Uploads one picture and records the result against its slot key. When the slot's success
     * count reaches counts, it builds and saves that slot's record. Paths that are not regular
     * files are skipped with no request and no callback.
     */
    public void uploadImage(File file, final EditText editText, final Integer tag, final int counts, final int number) {
        if (file.isFile()) {
            // Uses the progress view of the most recently opened dialog.
            this.progressLayout.setVisibility(View.VISIBLE);
            // Only the compressed copy is sent, and its file name becomes the multipart file name.
            file = this.compressImage(file);
            // The request has a text part "api_token" and a file part "image". The file part is
            // built with OkHttp 3's RequestBody.create(MediaType, File).
            MultipartBody.Part tokenPart = MultipartBody.Part.createFormData("api_token", this.apiToken);
            RequestBody imageBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            MultipartBody.Part imagePart = MultipartBody.Part.createFormData("image", file.getName(), imageBody);
            // A new Retrofit client with a Gson converter is built for each picture.
            Retrofit retrofit = (new Retrofit.Builder()).baseUrl(this.baseUrl).addConverterFactory(GsonConverterFactory.create()).build();
            MeasureApi measureApi = retrofit.create(MeasureApi.class);
            // The callback needs a final reference to the compressed file so it can store a copy
            // under the server's name.
            final File finalFile = file;
            Call<ApiSetImage> call = measureApi.uploadImage(tokenPart, imagePart);
            // enqueue runs the request in the background, and on Android, Retrofit delivers the
            // callbacks on the main thread. Replies can arrive in any order.
            call.enqueue(new Callback<ApiSetImage>() {
                @Override
                public void onFailure(Call<ApiSetImage> call, Throwable throwable) {
                    AccountBookAddActivity.this.progressLayout.setVisibility(View.GONE);
                    AccountBookAddActivity.this.submitButton.setClickable(true);
                    Toast.makeText(AccountBookAddActivity.this.context, "图片上传失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(Call<ApiSetImage> call, Response<ApiSetImage> response) {
                    // Only code "1" counts as success. Any other code, or an empty body, hides
                    // the progress layout, leaves the counter where it is and makes the submit
                    // button clickable again.
                    if (response.body() != null && response.body().getCode().equals("1")) {
                        // Keeps a local copy of the uploaded picture named after the image name
                        // the server returned.
                        AccountBookAddActivity.this.saveImageCopy(finalFile, response.body().getData().getImage());
                        // The tab flag is read when the reply arrives, not when the upload
                        // started.
                        if (AccountBookAddActivity.this.isExpenseTab) {
                            // Each success adds 1 to the slot's counter and appends "," plus the
                            // returned name. Example: replies "a.jpg" then "b.jpg" build
                            // ",a.jpg,b.jpg".
                            if (tag == R.string.account_type_canyin) {
                                ++AccountBookAddActivity.this.uploadedCount6;
                                AccountBookAddActivity.this.pictureUrls6 += "," + response.body().getData().getImage();
                            }

                            if (tag == R.string.account_type_qita) {
                                ++AccountBookAddActivity.this.uploadedCount7;
                                AccountBookAddActivity.this.pictureUrls7 += "," + response.body().getData().getImage();
                            }

                            if (tag == R.string.account_type_you) {
                                ++AccountBookAddActivity.this.uploadedCount3;
                                AccountBookAddActivity.this.pictureUrls3 += "," + response.body().getData().getImage();
                            }

                            if (tag == R.string.account_type_wuliu) {
                                ++AccountBookAddActivity.this.uploadedCount4;
                                AccountBookAddActivity.this.pictureUrls4 += "," + response.body().getData().getImage();
                            }

                            if (tag == R.string.account_type_zhusu) {
                                ++AccountBookAddActivity.this.uploadedCount5;
                                AccountBookAddActivity.this.pictureUrls5 += "," + response.body().getData().getImage();
                            }

                            if (tag == R.string.account_type_rengong) {
                                ++AccountBookAddActivity.this.uploadedCount1;
                                AccountBookAddActivity.this.pictureUrls1 += "," + response.body().getData().getImage();
                            }

                            if (tag == R.string.account_type_weixiu) {
                                ++AccountBookAddActivity.this.uploadedCount2;
                                AccountBookAddActivity.this.pictureUrls2 += "," + response.body().getData().getImage();
                            }

                            // When the counter equals counts, the leading comma is cut off, so
                            // ",a.jpg,b.jpg" becomes "a.jpg,b.jpg". The Pay record is then built
                            // from the current input, remark and date, saved, and the counter
                            // reset to 0. The names appear in reply order, not pick order.
                            if (tag == R.string.account_type_canyin && counts == AccountBookAddActivity.this.uploadedCount6) {
                                AccountBookAddActivity.this.pictureUrls6 = AccountBookAddActivity.this.pictureUrls6.substring(1, AccountBookAddActivity.this.pictureUrls6.length());
                                Pay payData = new Pay("", AccountBookAddActivity.this.getResources().getString(tag), editText.getText().toString().trim(), AccountBookAddActivity.this.textValues.get(tag), AccountBookAddActivity.this.dateText.getText().toString().trim(), AccountBookAddActivity.this.pictureUrls6);
                                AccountBookAddActivity.this.recordSubmitter.savePay(AccountBookAddActivity.this.apiToken, payData, true);
                                AccountBookAddActivity.this.uploadedCount6 = 0;
                            }

                            if (tag == R.string.account_type_zhusu && counts == AccountBookAddActivity.this.uploadedCount5) {
                                AccountBookAddActivity.this.pictureUrls5 = AccountBookAddActivity.this.pictureUrls5.substring(1, AccountBookAddActivity.this.pictureUrls5.length());
                                Pay payData = new Pay("", AccountBookAddActivity.this.getResources().getString(tag), editText.getText().toString().trim(), AccountBookAddActivity.this.textValues.get(tag), AccountBookAddActivity.this.dateText.getText().toString().trim(), AccountBookAddActivity.this.pictureUrls5);
                                AccountBookAddActivity.this.recordSubmitter.savePay(AccountBookAddActivity.this.apiToken, payData, true);
                                AccountBookAddActivity.this.uploadedCount5 = 0;
                            }

                            if (tag == R.string.account_type_wuliu && counts == AccountBookAddActivity.this.uploadedCount4) {
                                AccountBookAddActivity.this.pictureUrls4 = AccountBookAddActivity.this.pictureUrls4.substring(1, AccountBookAddActivity.this.pictureUrls4.length());
                                Pay payData = new Pay("", AccountBookAddActivity.this.getResources().getString(tag), editText.getText().toString().trim(), AccountBookAddActivity.this.textValues.get(tag), AccountBookAddActivity.this.dateText.getText().toString().trim(), AccountBookAddActivity.this.pictureUrls4);
                                AccountBookAddActivity.this.recordSubmitter.savePay(AccountBookAddActivity.this.apiToken, payData, true);
                                AccountBookAddActivity.this.uploadedCount4 = 0;
                            }

                            if (tag == R.string.account_type_you && counts == AccountBookAddActivity.this.uploadedCount3) {
                                AccountBookAddActivity.this.pictureUrls3 = AccountBookAddActivity.this.pictureUrls3.substring(1, AccountBookAddActivity.this.pictureUrls3.length());
                                Pay payData = new Pay("", AccountBookAddActivity.this.getResources().getString(tag), editText.getText().toString().trim(), AccountBookAddActivity.this.textValues.get(tag), AccountBookAddActivity.this.dateText.getText().toString().trim(), AccountBookAddActivity.this.pictureUrls3);
                                AccountBookAddActivity.this.recordSubmitter.savePay(AccountBookAddActivity.this.apiToken, payData, true);
                                AccountBookAddActivity.this.uploadedCount3 = 0;
                            }

                            if (tag == R.string.account_type_weixiu && counts == AccountBookAddActivity.this.uploadedCount2) {
                                AccountBookAddActivity.this.pictureUrls2 = AccountBookAddActivity.this.pictureUrls2.substring(1, AccountBookAddActivity.this.pictureUrls2.length());
                                Pay payData = new Pay("", AccountBookAddActivity.this.getResources().getString(tag), editText.getText().toString().trim(), AccountBookAddActivity.this.textValues.get(tag), AccountBookAddActivity.this.dateText.getText().toString().trim(), AccountBookAddActivity.this.pictureUrls2);
                                AccountBookAddActivity.this.recordSubmitter.savePay(AccountBookAddActivity.this.apiToken, payData, true);
                                AccountBookAddActivity.this.uploadedCount2 = 0;
                            }

                            if (tag == R.string.account_type_rengong && counts == AccountBookAddActivity.this.uploadedCount1) {
                                AccountBookAddActivity.this.pictureUrls1 = AccountBookAddActivity.this.pictureUrls1.substring(1, AccountBookAddActivity.this.pictureUrls1.length());
                                Pay payData = new Pay("", AccountBookAddActivity.this.getResources().getString(tag), editText.getText().toString().trim(), AccountBookAddActivity.this.textValues.get(tag), AccountBookAddActivity.this.dateText.getText().toString().trim(), AccountBookAddActivity.this.pictureUrls1);
                                AccountBookAddActivity.this.recordSubmitter.savePay(AccountBookAddActivity.this.apiToken, payData, true);
                                AccountBookAddActivity.this.uploadedCount1 = 0;
                            }

                            if (tag == R.string.account_type_qita && counts == AccountBookAddActivity.this.uploadedCount7) {
                                AccountBookAddActivity.this.pictureUrls7 = AccountBookAddActivity.this.pictureUrls7.substring(1, AccountBookAddActivity.this.pictureUrls7.length());
                                // The custom slot takes its record title from customTitleInput
                                // rather than from the resource string.
                                Pay payData = new Pay("", AccountBookAddActivity.this.customTitleInput.getText().toString().trim(), editText.getText().toString().trim(), AccountBookAddActivity.this.textValues.get(tag), AccountBookAddActivity.this.dateText.getText().toString().trim(), AccountBookAddActivity.this.pictureUrls7);
                                AccountBookAddActivity.this.recordSubmitter.savePay(AccountBookAddActivity.this.apiToken, payData, true);
                                AccountBookAddActivity.this.uploadedCount7 = 0;
                            }
                        } else if (!AccountBookAddActivity.this.isExpenseTab) {
                            // Income replies follow the same pattern with incomeUploadedCount and
                            // incomePictureUrls.
                            if (tag == R.string.account_type_qitashouru) {
                                ++AccountBookAddActivity.this.incomeUploadedCount;
                                AccountBookAddActivity.this.incomePictureUrls += "," + response.body().getData().getImage();
                            }

                            // When the count is complete, the income record is saved with the
                            // joined picture names and the current income title.
                            if (counts == AccountBookAddActivity.this.incomeUploadedCount) {
                                AccountBookAddActivity.this.incomePictureUrls = AccountBookAddActivity.this.incomePictureUrls.substring(1, AccountBookAddActivity.this.incomePictureUrls.length());
                                Income income = new Income("", AccountBookAddActivity.this.incomeAmountInput.getText().toString().trim(), "", AccountBookAddActivity.this.textValues.get(R.string.account_type_qitashouru), "", "", AccountBookAddActivity.this.incomeDateText.getText().toString().trim(), "");
                                AccountBookAddActivity.this.recordSubmitter.saveIncome(income, AccountBookAddActivity.this.apiToken, AccountBookAddActivity.this.incomePictureUrls, AccountBookAddActivity.this.incomeTitleInput.getText().toString().trim(), true);
                                AccountBookAddActivity.this.incomeUploadedCount = 0;
                            }
                        }
                    } else {
                        AccountBookAddActivity.this.progressLayout.setVisibility(View.GONE);
                        AccountBookAddActivity.this.submitButton.setClickable(true);
                        Toast.makeText(AccountBookAddActivity.this.context, "图片上传失败", Toast.LENGTH_SHORT).show();
                    }

                }
            });
        }

    }

    // Re-encodes the image as JPEG, lowering the quality until it is at most about 1000 KB
    public final File compressImage(File sourceFile) {
        String filePath = sourceFile.toString();
        // Decodes the whole picture into memory before re-encoding it.
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        int quality = 100;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The first pass always encodes at quality 100, even though quality is already 100.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

        // Sizes use integer kilobytes, so up to 1,025,023 bytes still count as 1000 and stop the
        // loop. Example: 2500 KB at 100, 1400 at 90 and 900 at 80 stops at 80. Each pass lowers
        // quality by 10, and the lowest it can reach is 0.
        while((stream.toByteArray().length / 1024 > 1000) && (quality >= 10)) {
            // 循环清空内容
            stream.reset();
            quality -= 10;
            // 压缩到stream中
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        }

        // The last segment after "/" becomes the output name. Example: "/x/y/p.jpg" gives "p.jpg".
        String[] filePathStr = filePath.split("/");
        String fileName = filePathStr[filePathStr.length - 1];
        // The compressed bytes go to the "take_photo" folder under the camera directory, keeping
        // the source name.
        File compressedFile = new File(MapUtils.getCameraDirectory(this.context) + "/take_photo/", fileName);

        try {
            // Write errors are only printed, and the file object is returned either way.
            FileOutputStream out = new FileOutputStream(compressedFile);

            try {
                out.write(stream.toByteArray());
                out.flush();
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return compressedFile;
    }



    /**
     * Stores a full-quality JPEG re-encoding of the uploaded picture in the "take_photo" folder.
     * It is named after the last segment of the server's image name, so "images/abc.jpg" is saved
     * as "abc.jpg".
     */
    public void saveImageCopy(File sourceFile, String fileName) {
        Bitmap bitmap = BitmapFactory.decodeFile(sourceFile.toString());
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        String[] filePathStr = fileName.split("/");
        fileName = filePathStr[filePathStr.length - 1];
        File copyFile = new File(MapUtils.getCameraDirectory(this.context) + "/take_photo/", fileName);

        try {
            FileOutputStream out = new FileOutputStream(copyFile);

            try {
                out.write(stream.toByteArray());
                out.flush();
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Limits an amount input to at most one decimal point and clears a lone ".". setText inside
     * the watcher fires the watchers again, and the shorter text then passes unchanged.
     */
    public final void watchDecimal(final EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Stores the text as it was before the edit in the shared lastTypedText field.
                AccountBookAddActivity.this.lastTypedText = editText.getText().toString();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // matches tests the whole string, so only text that is exactly "." is cleared.
                // ".5" and "1." are left alone.
                if (editText.getText().toString().matches("\\.")) {
                    editText.setText("");
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String[] text = editText.getText().toString().split("\\.");
                // split drops trailing empty pieces, so "1.2." gives 2 pieces and stays as is.
                // "1.2.3" gives 3 pieces, and cutting the last two characters leaves "1.2".
                if (text.length >= 3) {
                    editText.setText(editText.getText().toString().substring(0, editText.getText().toString().length() - 2));
                    // Puts the cursor at the end of the shortened text.
                    editText.setSelection(editText.getText().toString().length());
                }
            }
        });
    }
}
