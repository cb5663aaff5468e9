/*
 * Shows the list of WeiZhangInfo records passed in with a CarInfo, lets the user tick records,
 * keeps running totals of the ticked ones and submits them as an order. Tapping a row toggles its
 * isChecked flag, unless the row has points or is already ordered; jisuan then recomputes the
 * totals. The submit button opens a payment dialog from presubmit, whose two working options send
 * the ticked wids through WeiZhangSubmitTask. On success the task marks those rows ordered, clears
 * the ticks and opens the next screen with the returned payno. The isChecked flags on the shared
 * wzinfos list are the only selection state.
 */
package com.veltanor.autobang.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.common.util.CommonTools;
import com.veltanor.autobang.R;
import com.veltanor.autobang.adapter.DaiJiaoAadapter;
import com.veltanor.autobang.base.BaseActivity;
import com.veltanor.autobang.condition.RequestUtil;
import com.veltanor.autobang.entity.CarInfo;
import com.veltanor.autobang.entity.ResponseInfo;
import com.veltanor.autobang.entity.WeiZhangInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WeiZhangDaiBanActivity extends BaseActivity{
    private ListView           lv1;
    private DaiJiaoAadapter    adapter;
    private WeiZhangDaiBanActivity context;
    private TextView           view_fakuan, view_gongji, view_koufen, view_weizhangshu,
            view_daibanfei, view_chepai,view_koufen_alert;
    private Button view_submit, view_back, view_kefu;
    private View view_weizhanginfo;
    private CarInfo car;
    /**
     * The same list instance is handed to the adapter in initUI and is only ever changed in place,
     * so notifyDataSetChanged is enough to refresh the rows.
     */
    private List<WeiZhangInfo> wzinfos = new ArrayList<WeiZhangInfo>();
    private SharedPreferences sp;
    /**
     * Sent as the "action" request parameter and kept by WeiZhangSubmitTask to choose which screen
     * opens after a successful submit.
     */
    public static final String action_shangmen = "action_shangmen"; // 上门代办
    public static final String action_yue      = "action_yue";      // 金额账户

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.form_weizhangdaiban);
        // This store supplies sp_islogin, sp_phone and currcarid when an order is submitted.
        sp = context.getSharedPreferences("user", MODE_PRIVATE);
        // Must run before the intent is read, because the code below writes to view_chepai and to
        // the adapter that initUI creates.
        initUI();
        // Any failure here, such as a missing "car" extra, is swallowed, and the screen stays with
        // an empty list and count.
        try {
            Intent intent = getIntent();
            car = (CarInfo) intent.getSerializableExtra("car");
            view_chepai.setText(car.getHpsf() + car.getHphm());
            List<WeiZhangInfo> data = (List<WeiZhangInfo>) intent.getSerializableExtra("data");
            if (data != null) {
                wzinfos.addAll(data);
                adapter.notifyDataSetChanged();
                // The count is the number of records received, not the number ticked.
                view_weizhangshu.setText(wzinfos.size() + "");
            }
        } catch (Exception e) {
        }
    }

    private void initUI() {
        view_chepai = (TextView) findViewById(R.id.daiban_no);
        view_weizhangshu = (TextView) findViewById(R.id.main_weizhang_count);
        view_fakuan = (TextView) findViewById(R.id.main_weizhang_fakuan);
        view_daibanfei = (TextView) findViewById(R.id.main_weizhang_daibanfei);
        view_koufen = (TextView) findViewById(R.id.main_weizhang_koufen);
        view_gongji = (TextView) findViewById(R.id.main_weizhang_gongji);
        view_submit = (Button) findViewById(R.id.daiban_submit);
        view_back = (Button) findViewById(R.id.form_back);
        view_kefu = (Button) findViewById(R.id.form_kefu);
        view_weizhanginfo = findViewById(R.id.daiban_weizhanginfo);
        view_koufen_alert = (TextView) findViewById(R.id.daiban_fen_alert);

        lv1 = (ListView) findViewById(R.id.daijiao_listview1);
        adapter = new DaiJiaoAadapter(context, wzinfos);
        lv1.setAdapter(adapter);
        lv1.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                WeiZhangInfo sjinfo = adapter.getItem(position);
                // A null or non-numeric points value leaves f at 0, so such a row is treated as
                // having no points.
                int f = 0;
                try {
                    f = Integer.parseInt(sjinfo.getFen());
                } catch (Exception e) {
                }
                // Rows with points are rejected before the ordered check; for example, fen "2"
                // gives the first alert even if isorder is "1".
                if (f > 0) {
                    CommonTools.alert(
                            context,
                            "\u8be5\u8fdd\u7ae0\u8bb0\u5f55\u4e3a\u6263\u5206\u9879,\u8bf7\u8054\u7cfb\u5ba2\u670d!");
                } else if ("1".equals(sjinfo.getIsorder().trim())) {
                    CommonTools
                            .alert(context,
                                    "\u8be5\u8fdd\u7ae0\u8bb0\u5f55\u5df2\u4e0b\u5355!");
                } else {
                    // Only rows with no points that are not yet ordered reach this branch, so the
                    // totals never include the rejected rows.
                    sjinfo.isChecked = !sjinfo.isChecked;
                    adapter.notifyDataSetChanged();
                    jisuan();
                }
            }
        });

        view_submit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 判断是否选择了要提交的条子
                for (int i = 0; i < wzinfos.size(); i++) {
                    WeiZhangInfo info = wzinfos.get(i);
                    if (info.isChecked) {
                        presubmit();
                        return;
                    }
                }
                CommonTools
                        .alert(context,
                                "\u8bf7\u9009\u62e9\u8981\u6c42\u4ee3\u529e\u7684\u8fdd\u7ae0\u4fe1\u606f!",
                                CommonTools.ALERT_ERROR);
            }
        });
        view_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        view_kefu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                context.call();
            }
        });
        view_weizhanginfo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in_list = new Intent(context, WeiZhangListActivity.class);
                in_list.putExtra("carno", car.getHpsf() + car.getHphm());
                // The live list is sent, ticks included; the cast works because the list is an
                // ArrayList.
                in_list.putExtra("data", (Serializable) wzinfos);
                next(in_list);
            }
        });
    }

    /**
     * Builds the payment choice dialog; it is reached only from the submit button after at least
     * one row was found ticked.
     */
    private void presubmit() {
        View view = context.getLayoutInflater().inflate(R.layout.pop_zhifufangshi,
                null);
        Button xinyongka = (Button) view.findViewById(R.id.zhifu_xinyongka);
        Button shangmen = (Button) view.findViewById(R.id.zhifu_shangmen);
        Button yue = (Button) view.findViewById(R.id.zhifu_yue);
        Button cancle = (Button) view.findViewById(R.id.zhifu_cancle);
        // Passing true lets the dialog be cancelled without choosing an option.
        final Dialog dia = createDialogView(view, true);
        cancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dia.dismiss();
            }
        });
        xinyongka.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // This option only shows an alert and leaves the dialog open.
                CommonTools
                        .alert(context,
                                "\u6682\u7f13\u5f00\u901a\uff0c\u656c\u8bf7\u8c05\u89e3!");
            }
        });
        shangmen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dia.dismiss();
                // When not logged in, the user screen opens with action "action_zhifu" instead,
                // and the ticks stay as they were.
                if (sp.getBoolean("sp_islogin", false)) {
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < wzinfos.size(); i++) {
                        WeiZhangInfo wz = wzinfos.get(i);
                        if (wz.isChecked) {
                            // Builds a comma-joined list of ticked wids; for example, wids 12 and
                            // 15 give "12,15," before the trailing comma is removed.
                            sb.append(wz.getWid() + ",");
                        }
                    }
                    // The guard keeps deleteCharAt from being called with index -1 if nothing was
                    // ticked.
                    if (sb.length() > 0) {
                        sb.deleteCharAt(sb.length() - 1);
                    }

                    // The wait dialog cannot be dismissed by the user; onPostExecute closes it.
                    showWaitDialog("\u6b63\u5728\u5904\u7406\u8ba2\u5355...",
                            false);
                    // The shared base parameters from RequestUtil are extended with the user, car,
                    // wids and action.
                    Map<String, String> map = RequestUtil.getParams();
                    map.put("phone", sp.getString("sp_phone", ""));
                    map.put("cid", sp.getString("currcarid", ""));
                    map.put("wid", sb.toString());
                    map.put("action", action_shangmen);
                    new WeiZhangSubmitTask().execute(map);
                } else {
                    Intent in_user = new Intent(context, UserActivity.class);
                    in_user.setAction("action_zhifu");
                    next(in_user);
                }
            }
        });
        // Same flow as the shangmen option; only the action value differs, and that value decides
        // the screen opened after success.
        yue.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dia.dismiss();
                if (sp.getBoolean("sp_islogin", false)) {
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < wzinfos.size(); i++) {
                        WeiZhangInfo wz = wzinfos.get(i);
                        if (wz.isChecked) {
                            sb.append(wz.getWid() + ",");
                        }
                    }
                    if (sb.length() > 0) {
                        sb.deleteCharAt(sb.length() - 1);
                    }

                    showWaitDialog("\u6b63\u5728\u5904\u7406\u8ba2\u5355...",
                            false);
                    Map<String, String> map = RequestUtil.getParams();
                    map.put("phone", sp.getString("sp_phone", ""));
                    map.put("cid", sp.getString("currcarid", ""));
                    map.put("wid", sb.toString());
                    map.put("action", action_yue);

                    new WeiZhangSubmitTask().execute(map);
                } else {
                    Intent in_user = new Intent(context, UserActivity.class);
                    in_user.setAction("action_zhifu");
                    next(in_user);
                }
            }
        });
    }

    /**
     * Recomputes the totals from scratch over every ticked row, so it is safe to call after any
     * change to the ticks. For example, rows with money 200 and 100, smoney 20 and 20, and fen "0"
     * and "" give fakuan 300, daiban 40, koufen 0 and gongji 340.
     */
    private void jisuan() {
        int fakuan = 0;
        int daiban = 0;
        int koufen = 0;
        for (int i = 0; i < wzinfos.size(); i++) {
            WeiZhangInfo info = wzinfos.get(i);
            if (info.isChecked) {
                // money and smoney are parsed without a guard, so they must be integer strings on
                // every ticked row.
                fakuan += Integer.parseInt(info.getMoney());
                try {
                    // Missing or non-numeric points count as 0, as in the click handler.
                    koufen += Integer.parseInt(info.getFen());
                } catch (Exception e) {
                }
                daiban += Integer.parseInt(info.getSmoney());
            }
        }
        // The grand total adds the fine and the service fee; points are shown separately and are
        // not part of it.
        int gongji = fakuan + daiban;
        view_fakuan.setText(fakuan + "");
        view_daibanfei.setText(daiban + "");
        view_koufen.setText(koufen + "");
        view_gongji.setText(gongji + "");
    }

    /**
     * Shows an AlertDialog and replaces its window content with the given view; if anything
     * throws, the error is printed and the result may be null or only partly set up.
     */
    private Dialog createDialogView(View view, boolean cancleable) {
        Dialog dialogView = null;
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(cancleable);
            dialogView = builder.create();
            dialogView.show();
            Window window = dialogView.getWindow();
            window.setBackgroundDrawableResource(R.drawable.transparent);
            window.setGravity(Gravity.CENTER);
            window.setCallback(null);
            // The content is set after show(), so it replaces the layout that AlertDialog installs
            // when it is first shown.
            window.setContentView(view);
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialogView;
    }

    /**
     * Sends one order request on a background thread and applies the result on the UI thread.
     */
    class WeiZhangSubmitTask extends AsyncTask<Map<String, String>, Integer, ResponseInfo> {
        String action;

        @Override
        protected ResponseInfo doInBackground(Map<String, String>... params) {
            // The action is stored here so that onPostExecute, which AsyncTask runs after
            // doInBackground, can route on it.
            action = params[0].get("action");
            ResponseInfo rs = RequestUtil.weizhangdanban_submit(context, params[0]);
            return rs;
        }

        @Override
        protected void onPostExecute(ResponseInfo result) {
            super.onPostExecute(result);
            // The wait dialog is closed before the outcome is checked, so it goes away whether the
            // request succeeded or failed.
            closeWaitDialog();
            // A state of 1 means success; the result is used without a null check.
            if (result.state == 1) {
                for (int i = 0; i < wzinfos.size(); i++) {
                    WeiZhangInfo wzinfo = wzinfos.get(i);
                    if (wzinfo.isChecked) {
                        // Ticked rows are marked as ordered so later clicks reject them, and
                        // unticked so a later order neither sends nor totals them again.
                        wzinfo.setIsorder("1");
                        wzinfo.isChecked = false;
                    }
                }
                adapter.notifyDataSetChanged();
                jisuan();

                // On success obj carries the payment number as a String, which the next screen
                // receives as "payno".
                String payno = (String) result.obj;
                // Only the two known actions open a screen; any other action value opens none
                // after the list is updated.
                if (action_shangmen.equals(action)) {
                    Intent in_shangmen = new Intent(context,
                            ShangMenActivity.class);
                    in_shangmen.putExtra("payno", payno);
                    next(in_shangmen);
                } else if (action_yue.equals(action)) {
                    Intent in_yue = new Intent(context, YuEActivity.class);
                    in_yue.putExtra("payno", payno);
                    next(in_yue);
                }
            } else {
                // On failure the ticks are left unchanged, so the user can retry with the same
                // selection.
                CommonTools.alertError(context, result.msg);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ok = false;
        // The hardware back key goes through the base class back() and is consumed; every other
        // key gets the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            ok = true;
        } else {
            ok = super.onKeyDown(keyCode, event);
        }
        return ok;
    }

}
