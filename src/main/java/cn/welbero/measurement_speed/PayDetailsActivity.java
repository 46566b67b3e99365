/*
 * Shows one income or payment record, lets the user edit its amount, date, remarks, title and
 * photos, and saves or deletes it. onCreate reads the stored api token and the id, position and
 * type extras, then loadIncome or loadPay fetches the record with Retrofit, fills the views and
 * seeds image_list. Photos added with the picker or changed in the enlarge screen return through
 * onActivityResult into image_list, and showPhotos redraws them. On save, onClick checks the
 * amount and uploads each local photo with uploadImage. It joins all photo paths into the
 * comma-separated image field, and when the upload count reaches image_total it hands off to
 * submitIncome or submitPay, which pass the data to AccountBookSaver.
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.MeasureApi;
import app.map.ui.AccountBookSaver;
import app.map.ui.DatePickerHelper;
import app.map.ui.DialogHelper;
import app.map.ui.StatusBarHelper;
import app.platform.ActivityHelper;
import app.platform.ImagePicker;
import app.platform.MapUtils;

import cn.welbero.measurement_speed.adapter.ParcelsEditingAdapter;
import cn.welbero.measurement_speed.util.ApiGetIncome;
import cn.welbero.measurement_speed.util.ApiGetPay;
import cn.welbero.measurement_speed.util.ApiSetImage;
import cn.welbero.measurement_speed.util.Income;
import cn.welbero.measurement_speed.util.Pay;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Every clickable view registers this activity as its listener, so all taps go through the single
 * onClick switch on view id.
 */
public class PayDetailsActivity extends AppCompatActivity implements View.OnClickListener{
    public TextView title;
    public EditText price;
    public TextView date;
    public EditText remarks;
    public ConstraintLayout save_sure;
    public ConstraintLayout delete;
    public ImageView title_icon;
    public ConstraintLayout loading;
    public ImageView take_photo;
    public ImageView pick_photo;
    public RecyclerView recyclerView;
    public ParcelsEditingAdapter adapter;
    //最多上传的照片数
    public int max_image=9;
    /**
     * Holds both server paths from the loaded record and local file paths from the picker; onClick
     * tells them apart with File.isFile.
     */
    public ArrayList<String> image_list=new ArrayList<>();
    //提交类型，收入还是付款
    public int type;
    public ImageView edit_title;
    //api_token，以及父活动传来的id，position
    public String apiToken, id,position;
    /**
     * Used as the base of every Retrofit instance built here and passed to the photo adapter.
     */
    public String base_url="https://api.example";
    public Context context=PayDetailsActivity.this;
    public Activity activity=PayDetailsActivity.this;
    /**
     * Built during a save by prefixing each path with a comma and then dropping the first
     * character. For example, paths a and b give ",a,b", which becomes "a,b".
     */
    public String image="";
    //图片上传数量
    public int image_num=0;
    //需上传的图片总数，与已上传数量相等后再提交
    public int image_total=0;
    //查看大图的请求码
    public int picture_index=11;

    /**
     * True while the title is a fixed category. It is set false for every loaded income and for
     * payments whose name matches no known category, which also reveals the edit-title button;
     * submitIncome uses it to pick the title.
     */
    public boolean title_type=true;




    /**
     * Wires up the views in order, then starts the single load request chosen by type; the views
     * must exist before the async callbacks fill them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_details);

        // The helper instance is not kept; only its construction is needed here.
        new ActivityHelper(context,activity);
        //设置输入法
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        new StatusBarHelper(activity).setLightStatusBar();
        //获得存储的api_token
        SharedPreferences prefs = getSharedPreferences("measurement", Activity.MODE_PRIVATE);
        // Null when no token has been stored; it is passed unchanged to every request.
        apiToken = prefs.getString("api_token", null);
        //请求intent
        Intent intent=getIntent();
        //获得被点击项的id以及position
        id=intent.getStringExtra("id");
        // Read as a string extra and only forwarded to deleteRecord.
        position=intent.getStringExtra("position");
        //获探type，提交类型
        type =intent.getIntExtra("type",0);

        //标题
        title=(TextView) findViewById(R.id.pay_detail_title);
        //内容编辑框，编辑金额
        price=(EditText)findViewById(R.id.pay_detail_price);
        //日期,需绑定选择日期事件
        date=(TextView)findViewById(R.id.pay_detail_date);
        // The date is not typed in; a tap opens the date picker through onClick.
        date.setOnClickListener(this);
        //备注
        remarks=(EditText)findViewById(R.id.pay_detail_remarks);
        //提交按钮
        save_sure=(ConstraintLayout)findViewById(R.id.pay_details_sure);
        save_sure.setOnClickListener(this);
        //删除按钮
        delete=(ConstraintLayout)findViewById(R.id.pay_details_delete);
        delete.setOnClickListener(this);
        //标题旁图标
        title_icon=(ImageView)findViewById(R.id.pay_detail_image);
        title_icon.setOnClickListener(this);

        //返回上一页按钮
        ConstraintLayout back=(ConstraintLayout) findViewById(R.id.pay_details_back);
        back.setOnClickListener(this);
        //loading图标
        loading=(ConstraintLayout)findViewById(R.id.pay_details_loading) ;
        // Hidden until a save or delete starts, and hidden again on validation or upload failure.
        loading.setVisibility(View.GONE);
        edit_title=(ImageView)findViewById(R.id.pay_detail_title_edit);
        edit_title.setOnClickListener(this);
        // Stays hidden unless the loaded record turns out to have an editable title.
        edit_title.setVisibility(View.GONE);
        take_photo=(ImageView)findViewById(R.id.pay_details_take_photo);
        take_photo.setOnClickListener(this);
        pick_photo=(ImageView)findViewById(R.id.pay_details_pick_photo);
        pick_photo.setOnClickListener(this);
        recyclerView=(RecyclerView)findViewById(R.id.pay_detail_recyclerView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        // Thumbnails scroll sideways in a single row.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        TextView remarks_notie=(TextView)findViewById(R.id.remarks_notic);
        // type selects both the label under the remarks and which endpoint loads the record.
        if(type==1){
            remarks_notie.setText(getResources().getString(R.string.income));
            //获取收入信息
            loadIncome();
        }else if (type==2){
            remarks_notie.setText(getResources().getString(R.string.pay_money));
            loadPay();
        }
    }

    //发送loadIncome请求，加载信息
    public void loadIncome(){
        // A new Retrofit instance and API proxy are built for each request; the callback runs
        // later on the main thread, so it can touch views directly.
        Retrofit retrofit=new Retrofit.Builder()
                .baseUrl(base_url)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        MeasureApi api=retrofit.create(MeasureApi.class);
        Call<ApiGetIncome> call=api.fetchIncome(apiToken,id);
        call.enqueue(new Callback<ApiGetIncome>() {
            @Override
            public void onResponse(Call<ApiGetIncome> call, final Response<ApiGetIncome> response) {
                // Only code 1 fills the form. A body with any other code leaves the form empty but
                // keeps save clickable, while a null body or a network failure disables save.
                if(response.body()!=null&&response.body().getCode()==1){
                    title.setText(response.body().getData().getName());
                    title_icon.setImageResource(R.mipmap.icon_income);
                    edit_title.setVisibility(View.VISIBLE);
                    // Income titles are always treated as free text, so the edit button is shown
                    // and submitIncome will send the visible title.
                    title_type=false;
                    price.setText(response.body().getData().getPrice());
                    date.setText(response.body().getData().getDate());
                    remarks.setText(response.body().getData().getRemarks());
                    // Server photo paths are appended after any entries already in the list; at
                    // save time, entries that are not local files are passed through as-is.
                    for(int i=0;i<response.body().getData().getPhoto().size();i++){
                        image_list.add(response.body().getData().getPhoto().get(i));
                    }
                    //将图片展示
                    showPhotos(image_list);

                }else if(response.body()==null){
                    Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT).show();
                    save_sure.setClickable(false);
                }
            }

            @Override
            public void onFailure(Call<ApiGetIncome> call, Throwable t) {
                Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT).show();
                save_sure.setClickable(false);
            }
        });
    }

    //发送loadPay请求，加载信息
    public void loadPay(){
        // Same request and error pattern as loadIncome, but the record name also decides the icon
        // and whether the title can be edited.
        Retrofit retrofit=new Retrofit.Builder()
                .baseUrl(base_url)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        MeasureApi api=retrofit.create(MeasureApi.class);
       Call<ApiGetPay> call=api.fetchPay(apiToken,id);
       call.enqueue(new Callback<ApiGetPay>() {
           @Override
           public void onResponse(Call<ApiGetPay> call, final Response<ApiGetPay> response) {
               if(response.body()!=null&&response.body().getCode()==1){
                   String name=response.body().getData().getName();
                   title.setText(name);
                   // The name is compared with seven fixed category strings. A match only sets the
                   // icon and keeps title_type true, and any other name gets the generic icon plus
                   // the edit button.
                   if(name.equals(getResources().getString(R.string.jiao_yu))){
                       title_icon.setImageResource(R.mipmap.icon_pay_education);
                   }else if(name.equals(getResources().getString(R.string.hu_li))){
                       title_icon.setImageResource(R.mipmap.icon_pay_nursing);
                   }else if(name.equals(getResources().getString(R.string.liao_chou_yong))){
                       title_icon.setImageResource(R.mipmap.icon_pay_feesforcare);
                   }else if(name.equals(getResources().getString(R.string.tou_bao))){
                       title_icon.setImageResource(R.mipmap.icon_pay_insurance);
                   }else if(name.equals(getResources().getString(R.string.nian_yu))){
                       title_icon.setImageResource(R.mipmap.icon_pay_bringup);
                   }else if(name.equals(getResources().getString(R.string.shui_dian))){
                       title_icon.setImageResource(R.mipmap.icon_pay_waterandelectrical);
                   }else if(name.equals(getResources().getString(R.string.jiao_tong))){
                       title_icon.setImageResource(R.mipmap.icon_pay_traffic);
                   }else{
                       title_icon.setImageResource(R.mipmap.icon_other);
                       edit_title.setVisibility(View.VISIBLE);
                       title_type=false;
                   }
                   price.setText(response.body().getData().getPrice());
                   date.setText(response.body().getData().getDate());
                   remarks.setText(response.body().getData().getRemarks());
                   //获取图片，加载到图片列表
                   for(int i=0;i<response.body().getData().getPhoto().size();i++){
                       image_list.add(response.body().getData().getPhoto().get(i));
                   }
                   //将图片展示
                   showPhotos(image_list);
               }else if(response.body()==null){
                   Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT).show();
                   save_sure.setClickable(false);
               }
           }

           @Override
           public void onFailure(Call<ApiGetPay> call, Throwable t) {
               Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT).show();
               save_sure.setClickable(false);
           }
       });
    }

    //展示图片
    public void showPhotos(final ArrayList<String> list){

        // For example, 9 photos leave 0 more to pick and 2 photos leave 7.
        max_image=9-list.size();
        // A fresh adapter is created on every call, so the whole strip is rebuilt from the list.
        adapter=new ParcelsEditingAdapter(activity,list,context,base_url,true);
        recyclerView.setAdapter(adapter);
        // Tapping a thumbnail opens the enlarge screen with the full list and the tapped index;
        // its edited list comes back to onActivityResult under picture_index.
        adapter.setListener(new ParcelsEditingAdapter.PhotoClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent big_photo=new Intent(context,ImageEnlargeActivity.class);
                big_photo.putStringArrayListExtra("list",list);
                big_photo.putExtra("position",position);
                big_photo.putExtra("boolean",true);
                big_photo.putExtra("requestCode",picture_index);
                startActivityForResult(big_photo,picture_index);
            }
        });
    }

    //点击事件处理
    @Override
    public void onClick(View v) {
        // Dispatches on the tapped view's id; ids without a case are ignored.
        switch (v.getId()){
            case R.id.pay_details_sure:
                loading.setVisibility(View.VISIBLE);
                //判断金额是否存在
                double price_num=0;
                if(!price.getText().toString().trim().equals("")){
                    try{
                        price_num= Double.valueOf(price.getText().toString().trim());
                    }catch(NumberFormatException e){
                        price_num=-1;
                    }
                }
                if(price_num>=0&&price_num<1E8){
                    // Save stays disabled while uploads and submission run; it is re-enabled only
                    // on the invalid-amount path or when an upload fails.
                    save_sure.setClickable(false);
                    // The counters must be reset because each upload callback compares image_num
                    // with image_total to decide when to submit.
                    image="";
                    image_num=0;
                    image_total=0;
                    //判断是否存在图片,若存在先执行图片上传后，再执行提交的操作
                    if(image_list.size()>0){
                        for(int i=0;i<image_list.size();i++){
                            File image_file=new File(image_list.get(i));
                            // Each local file raises image_total before its upload is queued.
                            // Callbacks arrive on the main thread only after this loop returns, so
                            // the total is final before any comparison is made.
                            if(image_file.isFile()){
                                image_total=image_total+1;
                                uploadImage(image_file);
                            }else{
                                image=image+","+image_list.get(i);
                            }
                        }//没有需要上传的新图片时直接提交
                        // When every entry is already remote, no callback will ever submit, so
                        // submission happens here; ",a,b" is trimmed to "a,b".
                        if(image_total==0){
                            image=image.substring(1,image.length());
                            if(type==1){
                                submitIncome();
                            }else if(type==2){
                                submitPay();
                            }
                        }
                    }else{
                        // With no photos at all, image stays empty and the record is submitted at
                        // once.
                        if(type==1){
                            submitIncome();
                        }else if(type==2){
                            submitPay();
                        }
                    }
                }else{
                    Toast.makeText(context, "请输入正确的金额，金额数值不可多于1亿", Toast.LENGTH_SHORT).show();
                    save_sure.setClickable(true);
                    loading.setVisibility(View.GONE);
                }
                break;
            case R.id.pay_detail_date:
                // The picker writes the chosen date straight into the date view, which the submit
                // methods later read.
                DatePickerHelper  datePicker=new DatePickerHelper(context);
                datePicker.showDatePicker(date,true);
                break;
            case R.id.pay_details_delete:
                final DialogHelper dialog=new DialogHelper(context);
                // Deletion happens only from the dialog's confirm button; cancel just dismisses
                // it.
                View deleteView=dialog.showDialog(R.layout.custom_dialog,R.style.MyDialog, Gravity.CENTER,R.string.delete_title,false);

                TextView delete_text=deleteView.findViewById(R.id.dcontent);
                delete_text.setText("是否确认删除");

                TextView no=(TextView)deleteView.findViewById(R.id.dcnot);
                deleteView.findViewById(R.id.dcline);
                TextView yes=(TextView)deleteView.findViewById(R.id.dcok);
                no.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View v) {
                        dialog.dismiss();
                    }

                });

                yes.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View v) {
                        loading.setVisibility(View.VISIBLE);
                        AccountBookSaver saver=new AccountBookSaver(context,activity);
                        // Deletion is handed to AccountBookSaver with the record id and the list
                        // position received from the caller.
                        saver.deleteRecord(apiToken,id,position);
                        dialog.dismiss();
                    }

                });
                break;
            case R.id.pay_detail_title_edit:
                DialogHelper title_dialog=new DialogHelper(context);
                final View title_view=title_dialog.showDialog(R.layout.title_dialog,R.style.MyDialog,Gravity.CENTER,R.string.change,false);

                final EditText title_edit=(EditText)title_view.findViewById(R.id.title_input);
                // The dialog starts with the current title so the user edits rather than retypes
                // it.
                title_edit.setText(title.getText().toString().trim());

                TextView no_title=(TextView)title_view.findViewById(R.id.title_no);
                TextView yes_title=(TextView)title_view.findViewById(R.id.title_yes);
                no_title.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View v) {
                        title_dialog.dismiss();
                    }

                });
                yes_title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        String content=title_edit.getText().toString().trim();
                        // An empty or blank title is rejected and the dialog stays open.
                        if(content.length()>0){
                            title.setText(content);
                            title_dialog.dismiss();
                        }else{
                            Toast.makeText(context, "标题不能为空", Toast.LENGTH_LONG).show();
                        }
                    }
                });
                break;
            case R.id.pay_details_back:
                // Leaves without saving; edits on screen are discarded.
                activity.finish();
                break;
            case R.id.pay_details_take_photo:
                ImagePicker take_photo_picker=new ImagePicker();
                // Both photo buttons pass max_image as the limit, and the chosen images come back
                // through onActivityResult.
                take_photo_picker.pickImagesWithCamera(activity,max_image);
                break;
            case R.id.pay_details_pick_photo:
                ImagePicker picker=new ImagePicker();
                picker.takePhoto(activity,max_image);
                break;
        }
    }

    //提交时判断是否有图片，有的话先上传图片，获得回调，重组id之后，再进行下一步的提交
    public void uploadImage(File f){
        //是否是文件
        if (f.isFile()) {
            //相机获取的照片先进行压缩
            final File compressed = compressImage(f);
            // The compressed copy, not the original, is sent as a multipart request with an
            // api_token part and an image part.
            MultipartBody.Part token_part = MultipartBody.Part.createFormData("api_token", apiToken);
            RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), compressed);
            MultipartBody.Part filePart = MultipartBody.Part.createFormData("image", compressed.getName(), requestBody);

            Retrofit retrofit=new Retrofit.Builder()
                    .baseUrl(base_url)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            MeasureApi api=retrofit.create(MeasureApi.class);
            Call<ApiSetImage> call = api.uploadImage(token_part, filePart);
            call.enqueue(new Callback<ApiSetImage>() {
                @Override
                public void onResponse(Call<ApiSetImage> call, Response<ApiSetImage> response) {
                    // Here the result code is compared as the string "1", unlike the numeric check
                    // in the load requests.
                    if(response.body()!=null&&"1".equals(response.body().getCode())){
                        //上传成功后保存至本地
                        saveLocalCopy(compressed,response.body().getData().getImage());
                        image=image+","+response.body().getData().getImage();
                        image_num=image_num+1;
                        //全部上传完毕后根据传递参数，判断应该执行的操作
                        if(image_total==image_num){
                            image=image.substring(1,image.length());
                            if(type==1){
                               submitIncome();
                            }else if(type==2){
                               submitPay();
                            }
                        }
                    }else{
                        // A failed upload does not advance image_num, so this save attempt never
                        // submits. Saving again resets the counters and uploads every local file
                        // again.
                        save_sure.setClickable(true);
                        loading.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(Call<ApiSetImage> call, Throwable t) {
                    save_sure.setClickable(true);
                    loading.setVisibility(View.GONE);
                }
            });
        }
    }

    //把本地图片压缩后，保存到本地
    public void saveLocalCopy(File f,String image_path ){
        // Decodes the given file and writes it as JPEG at quality 100 into the take_photo folder.
        // It is named by the last segment of the server path, so "a/b/c.jpg" is saved as c.jpg.
        FileOutputStream fos = null;
        Bitmap bitmap=BitmapFactory.decodeFile(f.toString());
        ByteArrayOutputStream baos=new ByteArrayOutputStream();
        //最大不会超过100
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        String[]path_parts=image_path.split("/");

        File local_file = new File(MapUtils.getCameraDirectory(context)+"/take_photo/",path_parts[path_parts.length-1]);

        try {
            fos=new FileOutputStream(local_file);
            // Write errors are only printed; the caller carries on either way.
            fos.write(baos.toByteArray());
            fos.flush();
            fos.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //上传收入信息
    public void submitIncome(){
        String my_title;
        // A fixed category title sends the generic "others" string; an editable one sends the
        // visible title, trimmed.
        if(title_type){
            my_title=getResources().getString(R.string.others);
        }else if(!title_type){
            my_title=title.getText().toString().trim();
        }else{
            my_title="";
        }
        // The constructor arguments are positional; only id, price, remarks and date come from the
        // form, and the other slots get empty strings.
        Income income=new Income(id,price.getText().toString().trim(),"",remarks.getText().toString().trim(),"","",date.getText().toString().trim(),"");
        AccountBookSaver income_saver=new AccountBookSaver(context,activity);
        income_saver.saveIncome(income,apiToken,image,my_title,false);
    }

    //上传付款信息
    public void submitPay(){
        AccountBookSaver pay_saver=new AccountBookSaver(context,activity);
        // The saver receives the save button so it can manage it after the request.
        pay_saver.setSubmitView(save_sure);
        Pay pay=new Pay(id,title.getText().toString(),price.getText().toString(),remarks.getText().toString(),date.getText().toString(),image);
        pay_saver.savePay(apiToken,pay,false);
        pay_saver.setTotal(1);
        // The loading overlay is hidden right after savePay is called, without waiting for its
        // result.
        loading.setVisibility(View.GONE);

    }

    //对文件进行压缩
    public final File compressImage(File f){
        //将图片获取为字节流保存在图片中
        Bitmap bitmap=BitmapFactory.decodeFile(f.toString());
        // Encodes at quality 100 first. While the output is over 1000 KB (integer division by
        // 1024) and quality is at least 10, it drops quality by 10 and re-encodes. For example,
        // 2500 KB at 100, 1400 KB at 90 and 900 KB at 80 stops at 80, and the lowest quality
        // reachable is 0.
        ByteArrayOutputStream baos=new ByteArrayOutputStream();
        //最大不会超过100
        int quality = 100;

        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        //如果图片大于1M，则重新调整quality压缩大小为1M
        while(baos.toByteArray().length / 1024 > 1000&&quality>=10) {
            baos.reset();//重置baos即清空baos
            quality=quality-10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);//这里压缩quality%，把压缩后的数据存放到baos中
            int length=baos.toByteArray().length;

        }
        String[]path_parts=f.toString().split("/");

        // The output keeps the input's file name inside the take_photo folder, so a file already
        // in that folder is overwritten in place.
        File compressed_file = new File(MapUtils.getCameraDirectory(context)+"/take_photo/",path_parts[path_parts.length-1]);

        FileOutputStream fos = null;

        try {
            fos=new FileOutputStream(compressed_file);
            fos.write(baos.toByteArray());
            fos.flush();
            fos.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The File object is returned even when writing failed, so upload may read a missing or
        // stale file.
        return compressed_file;
    }

    //对照片选择的回调
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picker and camera results are only taken when the result is RESULT_OK.
        if(resultCode == RESULT_OK){
            if (requestCode == PictureConfig.CHOOSE_REQUEST||requestCode == PictureConfig.REQUEST_CAMERA) {
                List<LocalMedia> obtainMultipleResult = PictureSelector.obtainMultipleResult(data);
                for(int i=0;i<obtainMultipleResult.size();i++){
                    //判断手机版本，Android10版本特殊处理路径
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                        image_list.add(obtainMultipleResult.get(i).getAndroidQToPath());
                    }else{
                        image_list.add(obtainMultipleResult.get(i).getPath());
                    }
                }
                showPhotos(image_list);
            }
        }else if(requestCode==picture_index&&resultCode == picture_index) {
            image_list.clear();
            // The returned list replaces image_list entirely, so deletions made in the enlarge
            // screen take effect.
            image_list=data.getStringArrayListExtra("list");
            showPhotos(image_list);
        }
    }

    /**
     * Back finishes the page directly; returning true for every key also consumes all other key
     * presses here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            //拦截系统返回键，直接结束当前页面
        activity.finish();
        }
        return true;
    }
}
