/*
 * Hosts ChannelContainerFragment. launch puts the link template and the chosen NameValue into the
 * intent under "template_url" and "name_value", the keys the channel fragments read from their
 * arguments.
 */
package com.jalvelia.excalibur.category.channel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jalvelia.excalibur.data.NameValue;
import com.jalvelia.excalibur.ui.ContentActivity;

/**
 * 频道页面界面容器.
 * ChannelContainerActivity
 */
public class ChannelContainerActivity extends ContentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentFragment(ChannelContainerFragment.class);
    }

    /**
     * 启动页面.
     *
     * @param context 上下文
     * @param templateUrl URL模板
     * @param nameValue 频道或标签对象
     */
    public static void launch(Context context, String templateUrl, NameValue nameValue) {
        Intent intent = new Intent(context, ChannelContainerActivity.class);
        intent.putExtra("template_url", templateUrl);
        // NameValue goes in as a Serializable extra, to match the getSerializable calls in the
        // channel fragments.
        intent.putExtra("name_value", nameValue);
        context.startActivity(intent);
    }

}
