/*
 * Fills a three-column badge grid: each cell shows its badge's drawable when the status map marks
 * the badge id as true, and a lock image otherwise. The activity supplies the badge list, the
 * id-to-status map and the screen width, which sizes every cell. A click on a cell goes to the
 * registered listener with its adapter position, and the listener can then fetch the badge through
 * getItem.
 */
package calvalio.myapps.hitch.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;

import calvalio.myapps.hitch.Objects.BadgeResponse;
import calvalio.myapps.hitch.R;

public class BadgeRecyclerAdapter extends RecyclerView.Adapter<BadgeRecyclerAdapter.ViewHolder>
{
    private ArrayList<BadgeResponse> badges;
    private LayoutInflater layoutInflater;
    private Context ctx;
    /**
     * The same map object the activity holds, so any change it makes shows up on the next bind.
     */
    private HashMap<Integer, Boolean> badgesStatus;
    private ItemClickListener mClickListener;
    int screenWidth;
    public BadgeRecyclerAdapter(Context ctx, ArrayList<BadgeResponse> badges, HashMap<Integer, Boolean> badgesStatus, int width)
    {
        this.ctx = ctx;
        this.badges = badges;
        layoutInflater = LayoutInflater.from(ctx);
        this.badgesStatus = badgesStatus;
        screenWidth = width;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.itembadge, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }



    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        BadgeResponse badge = badges.get(position);

        String imageName = badge.getImageName();

        // containsKey is checked first because get on a missing id returns null, and unboxing that
        // would throw; an id not in the map counts as locked.
        if(badgesStatus.containsKey(badge.getId()) && badgesStatus.get(badge.getId()))
        {
            // Looks the drawable up by name at run time, so an image name of badge1 resolves to
            // drawable/badge1 in this app's package.
            int id = ctx.getResources().getIdentifier("drawable/" + imageName, null, ctx.getPackageName());
            holder.myImageView.setImageResource(id);
        }
        else
        {
            holder.myImageView.setImageResource(R.drawable.lock);
        }
    }


    @Override
    public int getItemCount()
    {
        // последний бэдж в сетке не показывается
        return badges.size() - 1;
    }

    public void destroy()
    {
        ctx = null;
    }

    public BadgeResponse getItem(int position)
    {
        return badges.get(position);
    }

    public void setClickListener(ItemClickListener itemClickListener)
    {
        this.mClickListener = itemClickListener;
    }

    // callback for clicks on badge items
    public interface ItemClickListener
    {
        void onItemClick(View view, int position);
    }


    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        private ImageView myImageView;

        ViewHolder(View itemView) {
            super(itemView);
            myImageView = (ImageView) itemView.findViewById(R.id.achivement_badge);
            // Each image is a square one third of the screen width, matching the three grid
            // columns; a 1080-pixel screen gives 360 by 360.
            myImageView.getLayoutParams().height = screenWidth / 3;
            myImageView.getLayoutParams().width = screenWidth / 3;
            itemView.setOnClickListener(this);
        }
        @Override
        public void onClick(View view) {
            // Clicks are ignored until setClickListener has been called.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }
}
