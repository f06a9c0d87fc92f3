/*
 * Read-only list of submitted sign-up answers, flattened so that each row is one answer from any
 * sign-up entry, in order. Each row shows its question's name, a required mark when the question
 * demands one, and the answer text, and the first row of each entry also gets a numbered header
 * and a divider. The lists arrive as intent extras and are replaced by non-empty saved copies
 * after a recreate. When opened through startForResult, the title bar gets an edit button that
 * closes with RESULT_OK.
 */
package com.zebra.android.movement;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zebra.android.R;
import com.zebra.android.bo.MovementAnswer;
import com.zebra.android.bo.MovementQuestion;
import com.zebra.android.bo.MovementSignUpInfo;
import com.zebra.android.ui.base.ListActivityBase;
import com.zebra.android.view.TopTitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于仅仅查看报名信息
 *
 */
public class ViewSignUpInfoActivity extends ListActivityBase {

    private List<MovementSignUpInfo> signUpInfos = new ArrayList<MovementSignUpInfo>();
    private List<MovementQuestion> questions = new ArrayList<MovementQuestion>();
    private boolean editMode; //可编辑状态

    public static void start(Activity context, List<MovementSignUpInfo> signUpInfos,List<MovementQuestion> questions) {
        Intent intent = new Intent(context, ViewSignUpInfoActivity.class);
        // Both lists must be ArrayList instances, or the cast throws ClassCastException.
        intent.putParcelableArrayListExtra("constant_data", (ArrayList<MovementSignUpInfo>)signUpInfos);
        intent.putParcelableArrayListExtra("contant_value", (ArrayList<MovementQuestion>)questions);
        context.startActivity(intent);
    }
    public static void startForResult(Activity context, List<MovementSignUpInfo> signUpInfos,List<MovementQuestion> questions,int requestCode) {
        Intent intent = new Intent(context, ViewSignUpInfoActivity.class);
        intent.putParcelableArrayListExtra("constant_data", (ArrayList<MovementSignUpInfo>)signUpInfos);
        intent.putParcelableArrayListExtra("contant_value", (ArrayList<MovementQuestion>)questions);
        // This flag switches on edit mode and its title bar button.
        intent.putExtra("contant_flag",true);
        context.startActivityForResult(intent,requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        signUpInfos = getIntent().getParcelableArrayListExtra("constant_data");
        questions = getIntent().getParcelableArrayListExtra("contant_value");
        editMode = getIntent().getBooleanExtra("contant_flag",false);
        if (savedInstanceState != null) {
            // A saved list replaces the intent's list only if it is non-empty; otherwise the
            // intent's list is kept.
            List<MovementSignUpInfo> signUpInfos = savedInstanceState.getParcelableArrayList("state_listdata");
            if (signUpInfos != null && !signUpInfos.isEmpty()) {
               this.signUpInfos = signUpInfos;
            }

            List<MovementQuestion> questions = savedInstanceState.getParcelableArrayList("state_listdata1");
            if (questions != null && !questions.isEmpty()) {
                this.questions = questions;
            }
        }

        // The adapter holds the same list objects as these fields, so saving them in
        // onSaveInstanceState saves what is shown.
        adapter = new SignUpInfoAdapter(this, this.signUpInfos,this.questions);
        initViews(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Empty lists are not saved, and onCreate then falls back to the intent extras.
        if (!signUpInfos.isEmpty()) {
            outState.putParcelableArrayList("state_listdata", (ArrayList<MovementSignUpInfo>) signUpInfos);
        }
        if (!questions.isEmpty()) {
            outState.putParcelableArrayList("state_listdata1", (ArrayList<MovementQuestion>) questions);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        TopTitleView bar = (TopTitleView)findView(R.id.title_bar);
        bar.setTitle(R.string.sign_up_info);
        if(editMode){
            bar.setRightButtonText(R.string.edit);
            bar.setTopTitleViewClickListener(new TopTitleView.TopTitleClickListener() {
                @Override
                public void onTitleBarClick(TopTitleView bar, View view, int id) {
                    // id 1, the edit button, returns RESULT_OK; id 0 closes without setting a
                    // result.
                    if(1==id){
                        setResult(RESULT_OK);
                        finish();
                    } else if(id==0){
                        finish();
                    }
                }
            });

        }
    }

    @Override
    protected void setupListView(ListView listView) {
        super.setupListView(listView);
        listView.setDividerHeight(0);
        listView.setBackgroundColor(getResources().getColor(R.color.bg_grey));
        listView.setAdapter(adapter);
    }


    @Override
    protected boolean isListEmpty() {
        // Counts sign-up entries, not rows, so entries that have no answers still make the list
        // non-empty although no row is shown.
        return signUpInfos.isEmpty();
    }




    private SignUpInfoAdapter adapter;

    public class ViewHolder {
        @BindView(R.id.tv_name)
        TextView tv_name;
        @BindView(R.id.tv_need)
        TextView tv_need;
        @BindView(R.id.tv_question)
        TextView tv_question;
        @BindView(R.id.tv_answer)
        TextView tv_answer;
        @BindView(R.id.line)
        View line;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    private  class SignUpInfoAdapter extends BaseAdapter {

        private final List<MovementSignUpInfo> signUpInfos;
        private final List<MovementQuestion> questions;
        private Activity activity;


        public SignUpInfoAdapter(Activity activcity, List<MovementSignUpInfo> signUpInfos,List<MovementQuestion> questions) {
            this.signUpInfos = signUpInfos;
            this.questions=questions;
            this.activity = activcity;
        }

        @Override
        public int getCount() {
            // Example: entries with 2, null and 3 answers give 5 rows; null answer lists add
            // nothing.
            int count = 0;
            for (MovementSignUpInfo signUpInfo : signUpInfos) {
                count = signUpInfo.getAnswers() != null ? (count + signUpInfo.getAnswers().size()) : count;
            }
            return count;
        }

        /**
         * Walks the entries, subtracting each one's answer count until the position falls inside
         * an entry. Example: counts [2, 3] and position 3 give 3 - 2 = 1, so the second entry's
         * answer 1 is returned. A position past the end yields null.
         */
        public MovementAnswer getAnswer(int position) {
            MovementAnswer answer = null;
            for (MovementSignUpInfo signUpInfo : signUpInfos) {
                if(signUpInfo.getAnswers()==null){
                    continue;
                }

                if (position < signUpInfo.getAnswers().size()) {
                    answer = signUpInfo.getAnswers().get(position);
                    break;
                } else {
                    position -= signUpInfo.getAnswers().size();
                }
            }
            return answer;
        }

        @Override
        public Object getItem(int position) {
            return getAnswer(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Linear search by id that returns the first matching question, or null when none matches.
         */
        public MovementQuestion getQuestion(MovementAnswer answer){

            for (MovementQuestion question : questions) {
                if(answer.getQuestionId()==question.getId()){
                    return question;
                }
            }

            return null;
        }

        /**
         * Index of the entry a row belongs to, counting entries without answers as well. Example:
         * counts [2, null, 3] and position 2 skip the first entry (position becomes 0, index 1),
         * skip the null one (index 2), then stop in the third, giving 2.
         */
        public int getGroupIndex(int position){
            int  groupIndex=0;
            for (MovementSignUpInfo signUpInfo : signUpInfos) {
                if(signUpInfo.getAnswers()==null){
                    groupIndex++;
                    continue;
                }

                if (position < signUpInfo.getAnswers().size()) {
                   break;
                } else {
                    position -= signUpInfo.getAnswers().size();
                    groupIndex++;
                }
            }
            return groupIndex;
        }


        @Override
        public View getView( int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView=View.inflate(activity, R.layout.item_signup_info,null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The header is hidden first so a recycled row does not keep a header from an earlier
            // position.
            viewHolder.line.setVisibility(View.GONE);
            viewHolder.tv_name.setVisibility(View.GONE);
            MovementAnswer answer = getAnswer(position);
            MovementQuestion question=getQuestion(answer);
            viewHolder.tv_question.setText(question.getName());
            viewHolder.tv_need.setVisibility(question.getIsNeed()?View.VISIBLE:View.INVISIBLE);
            viewHolder.tv_answer.setText(answer.getContent());

            // A header goes on row 0 and wherever the entry index differs from the previous row's.
            // Example: counts [2, 3] put headers on rows 0 and 2, numbered 1 and 2.
            if(position==0||(getGroupIndex(position)!=getGroupIndex(position-1))){
                viewHolder.tv_name.setText(activity.getString(R.string.movement_signup_info_name, getGroupIndex(position) + 1));
                viewHolder.line.setVisibility(View.VISIBLE);
                viewHolder.tv_name.setVisibility(View.VISIBLE);

            }else{
                viewHolder.line.setVisibility(View.GONE);
                viewHolder.tv_name.setVisibility(View.GONE);
            }

            return convertView;
        }
    }


}
