/*
 * Lists users to pick from, with an avatar, name, phone, alphabetical letter headers and a per-row
 * mark. The type value picks whether a member's isFriend or isSOSHelp flag counts as already
 * linked. Linked members show the marker view in place of the selection icon. Others show a
 * selected or unselected icon depending on whether their quoted account appears in the isSelected
 * string. Through SectionIndexer, getPositionForSection lets a letter index jump to the first
 * member whose name begins with that letter in pinyin.
 */
package org.galdara.cg.modules.home.shark.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.List;

import org.galdara.cg.R;
import org.galdara.cg.db.entity.User;
import org.galdara.cg.http.RequestPathFactory;
import org.galdara.cg.utils.CommonUtil;
import org.galdara.cg.utils.HanYuPinYin;
import org.galdara.cg.utils.StringUtil;
import org.galdara.cg.utils.glide.GlideLoader;

public class SelectUserAdapter extends BaseAdapter implements SectionIndexer {
    private List<User> members;
    /**
     * Quoted accounts in one string; a member counts as selected when "'" + account + "'" occurs
     * in it, e.g. "'a1','b2'" selects a1.
     */
    private String isSelected;
    private LayoutInflater inflater;
    private final int type;

    //type 0: 按好友关系显示
    //1: 按SOS协助关系显示
    public SelectUserAdapter(Context context, List<User> members, String isSelected, User logonUser, int type) {
        inflater = LayoutInflater.from(context);
        this.members = members;
        this.isSelected = isSelected;
        this.type = type;
    }

    /**
     * Takes effect on rows drawn after the call.
     */
    public void setIsSelected(String isSelected) {
        this.isSelected = isSelected;
    }

    @Override
    public int getCount() {
        return (null != members ? members.size() : 0);
    }

    @Override
    public Object getItem(int position) {
        if (members != null && position >= 0 && position < members.size()) {
            return members.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        if (members != null && position > 0 && position < members.size()) {
            return position;
        } else {
            return 0;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        User member = members.get(position);
        UserHandler userHandler;
        // Inflates once per recycled view and keeps the looked-up children in the tag so later
        // calls skip findViewById.
        if (convertView == null) {
            userHandler = new UserHandler();
            convertView = inflater.inflate(R.layout.member_item, null);
            userHandler.headPortrait = (ImageView) convertView.findViewById(R.id.head_portrait);
            userHandler.number = (TextView) convertView.findViewById(R.id.org_name);
            userHandler.userName = (TextView) convertView.findViewById(R.id.user_name);
            userHandler.selectState = (ImageView) convertView.findViewById(R.id.select_state);
            userHandler.firstLetter = (TextView) convertView.findViewById(R.id.first_letter_view);
            userHandler.isFriend = (TextView) convertView.findViewById(R.id.member_item_isfriend);
            convertView.setTag(userHandler);
        } else {
            userHandler = (UserHandler) convertView.getTag();
        }

        // With type 0, friendship (isFriend == 1) marks a member as already linked.
        if (type == 0) {
            if (member.isFriend == 1) {
                userHandler.isFriend.setVisibility(View.VISIBLE);
                userHandler.selectState.setVisibility(View.GONE);
            } else {
                userHandler.isFriend.setVisibility(View.GONE);
                userHandler.selectState.setVisibility(View.VISIBLE);
                if (!StringUtil.isBlank(this.isSelected) && this.isSelected.contains("'" + member.account + "'")) {
                    userHandler.selectState.setImageResource(R.drawable.selected);
                } else {
                    userHandler.selectState.setImageResource(R.drawable.noselected);
                }
            }
        } else if (type == 1) {
            if (member.isSOSHelp == 1) {
                userHandler.isFriend.setVisibility(View.VISIBLE);
                userHandler.selectState.setVisibility(View.GONE);
            } else {
                userHandler.isFriend.setVisibility(View.GONE);
                userHandler.selectState.setVisibility(View.VISIBLE);
                if (!StringUtil.isBlank(this.isSelected) && this.isSelected.contains("'" + member.account + "'")) {
                    userHandler.selectState.setImageResource(R.drawable.selected);
                } else {
                    userHandler.selectState.setImageResource(R.drawable.noselected);
                }
            }
        }
        // The avatar URL is built from the member's serverId and loaded with a round crop, with a
        // default drawable while loading.
        String path = RequestPathFactory.getRequestPostPath("/user/getUsersFileById/" + member.serverId + "/4/over");
        GlideLoader.getInstance().loadRoundImageViewNoCache(path, userHandler.headPortrait, R.drawable.headportrait);

        // Decides whether this row opens a new letter group. Row 0 shows its letter when
        // CommonUtil.checkNull accepts it; later rows need both letters accepted and different.
        // Example: letters A, A, B show headers on rows 0 and 2 only.
        boolean flag = false;
        String curLetter = member.firstLetter;
        if (position == 0) {
            if (CommonUtil.checkNull(curLetter)) {
                flag = true;
            }
        } else {
            String lastLetter = members.get(position - 1).firstLetter;
            if (CommonUtil.checkNull(curLetter) && CommonUtil.checkNull(lastLetter)
                    && !curLetter.equals(lastLetter)) {
                flag = true;
            }
        }

        if (flag) {
            userHandler.firstLetter.setVisibility(View.VISIBLE);
            userHandler.firstLetter.setText(member.firstLetter);
        } else {
            userHandler.firstLetter.setVisibility(View.GONE);
        }

        userHandler.userName.setText(member.name);
        userHandler.number.setText(member.mobilePhone);
        return convertView;
    }

    /**
     * Scans from the top and compares the uppercased first pinyin character with section as a char
     * code. For example, section 'Z' (90) matches the first name whose pinyin starts with z. It
     * returns -1 when no member matches.
     */
    @Override
    public int getPositionForSection(int section) {
        for (int i = 0; i < members.size(); i++) {
            String l = HanYuPinYin.cn2py(members.get(i).name);
            char firstChar = l.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    /**
     * Holds the row's child views and is stored as the row view's tag.
     */
    private class UserHandler {
        public ImageView headPortrait;
        public TextView number;
        public TextView userName;
        public ImageView selectState;
        public TextView firstLetter;
        public TextView isFriend;
    }

    /**
     * Matches after trimming each entry, skips blank entries, and returns false for a null array.
     */
    public boolean isContains(String[] isSelected, String account) {
        boolean flag = false;
        if (isSelected != null) {
            for (String ac : isSelected) {
                if (!StringUtil.isBlank(ac)) {
                    flag = ac.trim().equals(account);
                    if (flag) {
                        return true;
                    }
                }
            }
        }
        return flag;
    }
}
