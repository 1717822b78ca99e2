/*
 * Shows a single story step as the only item of a list: a background image, a title, a text and up
 * to four button views. The adapter itself listens to every button. When the step has actions, a
 * button press hands the matching ActionInHitch to the listener, which is the HitchActivity. When
 * the step has no actions, the first button unlocks the step's badge and finishes the game
 * activity, then opens BadgeInfoActivity with the badge's details, the status map and the badge
 * list. ctx is cast to HitchActivity in these paths, so the adapter must be created with that
 * activity as its context.
 */
package calvalio.myapps.hitch.Adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.vk.sdk.VKUIHelper;

import java.util.ArrayList;
import java.util.HashMap;

import calvalio.myapps.hitch.BadgeInfoActivity;
import calvalio.myapps.hitch.HitchActivity;
import calvalio.myapps.hitch.Objects.ActionInHitch;
import calvalio.myapps.hitch.Objects.BadgeResponse;
import calvalio.myapps.hitch.Objects.CurrentStepOfStory;
import calvalio.myapps.hitch.R;

public class HitchRecyclerAdapter extends RecyclerView.Adapter<HitchRecyclerAdapter.ViewHolder> implements View.OnClickListener
{
    private CurrentStepOfStory hitch;
    private LayoutInflater layoutInflater;
    private Context ctx;
    private ItemClickListener mClickListener;
    /**
     * Not shown in the item; these are kept only to be looked up and forwarded to the badge screen
     * when a badge is awarded.
     */
    ArrayList<BadgeResponse> badges;
    HashMap<Integer, Boolean> badgesStatus;



   public HitchRecyclerAdapter(Context ctx, CurrentStepOfStory hitch, ArrayList<BadgeResponse> badges, HashMap<Integer, Boolean> badgesStatus)
    {
        this.ctx = ctx;
        this.hitch = hitch;
        layoutInflater = LayoutInflater.from(ctx);
        this.badges = badges;
        this.badgesStatus = badgesStatus;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.itemhitch, parent, false);
        return  new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        String imageName = hitch.getImageName();

        // The background drawable is found by the step's image name at bind time, the same way the
        // badge grid resolves badge images.
        int id = ctx.getResources().getIdentifier("drawable/" + imageName, null, ctx.getPackageName());

        holder.tvTitle.setText(hitch.getTitle());
        holder.tvText.setText(hitch.getText());
        holder.ivBackground.setImageResource(id);
        // All buttons share this adapter as their listener, and onClick tells them apart by view
        // id.
        holder.btn1.setOnClickListener(this);
        holder.btn2.setOnClickListener(this);
        holder.btn3.setOnClickListener(this);
        holder.btn4.setOnClickListener(this);

        if(hitch.getActions() != null){
        // Button n shows the text of action n-1 and unused buttons are hidden; for example, two
        // actions fill btn1 and btn2 and hide btn3. A count outside one to three leaves the button
        // texts as the layout sets them.
        switch (hitch.getActions().size())
        {
            case 1:
                holder.btn1.setText(hitch.getActions().get(0).getText());
                holder.btn2.setVisibility(View.GONE);
                holder.btn3.setVisibility(View.GONE);
                break;
            case 2:
                holder.btn1.setText(hitch.getActions().get(0).getText());
                holder.btn2.setText(hitch.getActions().get(1).getText());
                holder.btn3.setVisibility(View.GONE);
                break;
            case 3:
                holder.btn1.setText(hitch.getActions().get(0).getText());
                holder.btn2.setText(hitch.getActions().get(1).getText());
                holder.btn3.setText(hitch.getActions().get(2).getText());
                break;
        }}else
        {
            // With no actions the step is treated as the end of the story, so only btn1 is left,
            // labelled as the reward button.
            holder.btn1.setText("Получить награду");
            holder.btn2.setVisibility(View.GONE);
            holder.btn3.setVisibility(View.GONE);
            holder.btn4.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // Always one item, because the adapter holds exactly one step.
        return 1;
    }

    public void destroy()
    {
        this.ctx = null;
    }

    class ViewHolder extends RecyclerView.ViewHolder
    {
        public ImageView ivBackground;
        public TextView tvText;
        public TextView tvTitle;
        public TextView btn1;
        public TextView btn2;
        public TextView btn3;
        public TextView btn4;

        public ViewHolder(View itemView) {
            super(itemView);
            ivBackground = (ImageView) itemView.findViewById(R.id.ivBackground);
            tvText = (TextView) itemView.findViewById(R.id.tvText);
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            btn1 = (TextView) itemView.findViewById(R.id.btn1);
            btn2 = (TextView) itemView.findViewById(R.id.btn2);
            btn3 = (TextView) itemView.findViewById(R.id.btn3);
            btn4 = (TextView) itemView.findViewById(R.id.btn4);

        }
    }

    @Override
    public void onClick(View v)
    {
        if(hitch.getActions() != null) {
            switch (v.getId())
            {
                case R.id.btn1:
                    // Buttons map to actions by index, btn1 to 0, btn2 to 1 and btn3 to 2, in step
                    // with the labels set in onBindViewHolder.
                    mClickListener.onItemClick(hitch.getActions().get(0));
                    break;
                case R.id.btn2:
                    mClickListener.onItemClick(hitch.getActions().get(1));
                    break;
                case R.id.btn3:
                    mClickListener.onItemClick(hitch.getActions().get(2));
                    break;
                // Builds the same badge-screen intent as the no-actions branch below, but matches
                // badges against the id held in newBadgeId instead of the step's badge id.
                case R.id.btn4:
                {
                    ((HitchActivity)ctx).finishActivity();
                    int newBadgeId = -1;
                    BadgeResponse newBadge = null;

                    for(int i = 0; i < badges.size(); i++)
                    {
                        if(newBadgeId == badges.get(i).getId())newBadge = badges.get(i);
                    }

                    String imageName = newBadge.getImageName();
                    ctx.getResources().getIdentifier("drawable/" + imageName, null, ctx.getPackageName());
                    Intent intent = new Intent(VKUIHelper.getApplicationContext(), BadgeInfoActivity.class);
                    intent.putExtra("image_name", newBadge.getImageName());
                    intent.putExtra("title", newBadge.getTitle());
                    intent.putExtra("text", newBadge.getText());
                    intent.putExtra("share", newBadge.getShare());
                    intent.putExtra("calledFromGame",true);
                    intent.putExtra("hashmap",badgesStatus);
                    intent.putExtra("badges",badges);
                    ctx.startActivity(intent);
                    break;
                }
            }

        }
        else
        {
            switch (v.getId())
            {
                case R.id.btn1:
                    ((HitchActivity)ctx).finishActivity();
                    // The step names its reward by badge id, which is matched against the full
                    // badge list to get the title, text, image and share data.
                    int newBadgeId = hitch.getBadge();
                    BadgeResponse newBadge = null;

                    for(int i = 0; i < badges.size(); i++)
                    {
                        // Scans the whole list without stopping, so if two badges share an id the
                        // last one wins.
                        if(newBadgeId == badges.get(i).getId())newBadge = badges.get(i);
                    }

                    String imageName = hitch.getImageName();
                    ctx.getResources().getIdentifier("drawable/" + imageName, null, ctx.getPackageName());
                    Intent intent = new Intent(VKUIHelper.getApplicationContext(), BadgeInfoActivity.class);
                    intent.putExtra("image_name", newBadge.getImageName());
                    intent.putExtra("title", newBadge.getTitle());
                    intent.putExtra("text", newBadge.getText());
                    intent.putExtra("share", newBadge.getShare());
                    // calledFromGame true tells the badge screen it was opened from the game,
                    // whereas the main grid sends false.
                    intent.putExtra("calledFromGame",true);
                    intent.putExtra("hashmap",badgesStatus);
                    intent.putExtra("badges",badges);
                    ((HitchActivity) ctx).unlockBadge(hitch.getBadge());
                    ((HitchActivity) ctx).finishActivity();
                    // Started from ctx after the badge has been unlocked, so the status map sent
                    // along already reflects the award.
                    ctx.startActivity(intent);
                    break;
            }

        }

    }

    /**
     * The position is ignored, because this adapter only ever holds one step.
     */
    public CurrentStepOfStory getItem(int position)
    {
        return hitch;
    }

    // allows clicks events to be caught
    public void setClickListener(HitchActivity itemClickListener)
    {
        // The parameter type is HitchActivity, which therefore has to implement ItemClickListener
        // for this assignment.
        this.mClickListener = itemClickListener;
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener
    {
        void onItemClick(ActionInHitch actionsInHitch);
    }
}
