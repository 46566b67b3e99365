/*
 * Full-screen pager over image paths passed in the Intent, with an optional delete mode that
 * reports back which paths remain and which were removed. The activity copies the paths into its
 * own list, and PhotoPagerAdapter reads that same list directly, so every removal must be paired
 * with a notify call on the adapter. Glide loads each path after resolvePath. The back key, the
 * back button and a tap on any image all end in closePage, the only place where the result is set.
 */
package cn.welbero.measurement_speed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.map.ui.StatusBarHelper;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows the images of "list" large, starting at "position", one page per image. With "boolean"
 * true the shown image can be deleted; on close the remaining paths go back under "list" and the
 * deleted ones under "pathList_delete_image", with the "requestCode" extra as result code.
 */
public class ImageEnlargeActivity extends AppCompatActivity implements View.OnClickListener {
    public Context context = this;
    public Activity activity = this;

    public ViewPager2 viewPager;
    public TextView indexText;
    public TextView deleteButton;
    public PhotoPagerAdapter adapter;

    /**
     * Read by the adapter on every bind; holds the images still in the viewer, in the order they
     * were passed.
     */
    public ArrayList<String> paths = new ArrayList<>();
    public ArrayList<String> deletedPaths = new ArrayList<>();
    public boolean canDelete;
    public int requestCode;
    //相对路径所在的域名
    public String baseUrl = "https://service.example";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_enlarge);
        StatusBarHelper statusBarHelper = new StatusBarHelper(activity);
        statusBarHelper.setStatusBarColor2(Color.BLACK);

        Intent intent = getIntent();
        // A copy, so the caller's list is never changed in place.
        ArrayList<String> list = intent.getStringArrayListExtra("list");
        if (list != null) {
            paths.addAll(list);
        }
        // Without this extra, delete mode is off, the delete button is hidden and no result is
        // ever set.
        canDelete = intent.getBooleanExtra("boolean", false);
        requestCode = intent.getIntExtra("requestCode", 0);
        int position = intent.getIntExtra("position", 0);

        TextView backButton = findViewById(R.id.image_enlarge_back);
        backButton.setOnClickListener(this);
        indexText = findViewById(R.id.image_enlarge_index);
        deleteButton = findViewById(R.id.image_enlarge_delete);
        deleteButton.setOnClickListener(this);
        deleteButton.setVisibility(canDelete ? View.VISIBLE : View.GONE);

        viewPager = findViewById(R.id.image_enlarge_pager);
        adapter = new PhotoPagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int page) {
                showIndex();
            }
        });
        // An out-of-range start position is ignored and the pager stays on the first image; false
        // jumps there without scrolling through the pages in between.
        if (position >= 0 && position < paths.size()) {
            viewPager.setCurrentItem(position, false);
        }
        // Sets the counter right away instead of waiting for a page change.
        showIndex();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here so the result is set before finishing, instead of the activity
        // closing without one.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closePage();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.image_enlarge_back:
                closePage();
                break;
            case R.id.image_enlarge_delete:
                deleteCurrent();
                break;
        }
    }

    //显示当前页码，例如 2/5
    public void showIndex() {
        // With no images the counter is blanked rather than showing "1/0".
        if (paths.size() == 0) {
            indexText.setText("");
        } else {
            indexText.setText((viewPager.getCurrentItem() + 1) + "/" + paths.size());
        }
    }

    //删除当前图片，删完后关闭
    public void deleteCurrent() {
        // Returns early outside delete mode or on an empty list, so remove(current) never runs on
        // an empty list.
        if (!canDelete || paths.size() == 0) {
            return;
        }
        int current = viewPager.getCurrentItem();
        // The removed path moves to deletedPaths. Later images shift down one index, and
        // notifyItemRemoved tells the pager about that shift.
        deletedPaths.add(paths.remove(current));
        adapter.notifyItemRemoved(current);
        // Deleting the last remaining image closes the viewer, which returns an empty "list".
        if (paths.size() == 0) {
            closePage();
        } else {
            showIndex();
        }
    }

    //关闭页面，可删除时把结果带回
    public void closePage() {
        if (canDelete) {
            Intent data = new Intent();
            // Copies go into the result, so later changes to the fields do not touch what the
            // caller receives.
            data.putStringArrayListExtra("list", new ArrayList<>(paths));
            data.putStringArrayListExtra("pathList_delete_image", new ArrayList<>(deletedPaths));
            // The caller's own "requestCode" extra is echoed back as the result code, so the
            // caller has to pass it to tell results apart.
            setResult(requestCode, data);
        }
        finish();
    }

    //本地文件直接加载，网址原样加载，其余视为服务器上的相对路径
    public String resolvePath(String path) {
        if (path == null) {
            return "";
        }
        // A string counts as local only if it names an existing file at this moment; a local file
        // that has gone missing is treated as a server path.
        if (path.startsWith("http://") || path.startsWith("https://") || new File(path).isFile()) {
            return path;
        }
        // For example, "upload/a.jpg" becomes baseUrl followed by "/upload/a.jpg".
        return baseUrl + "/" + path;
    }

    public class PhotoPagerAdapter extends RecyclerView.Adapter<PhotoPagerAdapter.PhotoHolder> {

        @NonNull
        @Override
        public PhotoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_image_enlarge, parent, false);
            return new PhotoHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull PhotoHolder holder, int position) {
            // The same default image is shown while loading and when the load fails.
            Glide.with(context).load(resolvePath(paths.get(position)))
                    .placeholder(R.drawable.default_recommend_image)
                    .error(R.drawable.default_recommend_image)
                    .into(holder.imageView);
            // A tap on the image closes the viewer.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closePage();
                }
            });
        }

        @Override
        public int getItemCount() {
            return paths.size();
        }

        public class PhotoHolder extends RecyclerView.ViewHolder {
            public ImageView imageView;

            public PhotoHolder(@NonNull View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.item_image_enlarge_image);
            }
        }
    }
}
