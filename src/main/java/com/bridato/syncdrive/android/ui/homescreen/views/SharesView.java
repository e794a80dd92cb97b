/*
 * Binds one share row: an icon or thumbnail, and a caption built from the owner's name and a
 * counted description of what was shared. bindShare() picks a fallback icon, has the icon helper
 * resolve one from the file extension, then loads the thumbnail over it if there is one. It then
 * rewrites the share's resource type in place, stores the composed caption on the share and shows
 * it. Binding therefore changes the share object, and a later bind of the same share sees the
 * rewritten type.
 */
package com.bridato.syncdrive.android.ui.homescreen.views;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.homescreen.containers.Share;
import com.bridato.syncdrive.android.model.homescreen.containers.Thumbnail$Callback;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.homescreen.GenericViewHolder;
import com.bridato.syncdrive.android.ui.util.ShareIconsHelper;

public class SharesView extends GenericViewHolder {
    public final ImageView iconView;
    public final ImageView avatarView;
    public final TextView nameView;
    final ShareIconsHelper iconsHelper;
    private final ImageView.ScaleType iconScaleType;
    Share share;
    public static String imageType = "image";

    public SharesView(View view, ShareIconsHelper shareIconsHelper) {
        super(view);
        iconView = (ImageView) view.findViewById(R.id.fa);
        // The layout's own scale type is kept so each bind can restore it after a thumbnail bind
        // switched to CENTER_CROP.
        iconScaleType = iconView.getScaleType();
        avatarView = (ImageView) view.findViewById(R.id.if_);
        nameView = (TextView) view.findViewById(R.id.jI);

        this.iconsHelper = shareIconsHelper;
    }

    public final void bindShare(Share share) {
        this.share = share;

        // The folder check ignores case on the description type, while the album check is exact on
        // the resource type as it stands before this bind rewrites it.
        int defaultResId = R.drawable.K;
        if ("folder".equalsIgnoreCase(this.share.getResourceDescription().getType())) {
            defaultResId = R.drawable.bV;
        } else if ("album".equals(this.share.getResourceType())) {
            defaultResId = R.drawable.ce;
        }
        // The helper gets the extension, the fallback chosen above and false; its result is what
        // shows when the share has no thumbnail.
        int resId = iconsHelper.getIconResource(this.share.getResourceDescription().getExtension(), defaultResId, false);

        // Reset first because a reused holder may still carry CENTER_CROP and a drawable from a
        // previous share.
        iconView.setScaleType(iconScaleType);
        iconView.setImageResource(resId);

        if (this.share.getThumbnail() != null) {
            iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            this.share.getThumbnail().load(new Thumbnail$Callback() {
                @Override
                public final void onThumbnailLoaded(final Drawable drawable, final boolean asyncLoaded) {
                    iconView.setImageDrawable(drawable);
                }
            });
        }

        // The first name gets a trailing space even when no last name follows, so a first name
        // alone ends with a space.
        StringBuilder fullName = new StringBuilder();
        if (!TextUtils.isEmpty(this.share.getOwner().getFirstName())) {
            fullName.append(this.share.getOwner().getFirstName()).append(" ");
        }

        if (!TextUtils.isEmpty(this.share.getOwner().getLastName())) {
            fullName.append(this.share.getOwner().getLastName());
        }

        String fullNameStr;
        // Falls back to the phone number, then to the email, when neither name part is set; if all
        // are empty the name is an empty string.
        if (TextUtils.isEmpty(fullName.toString())) {
            if (!TextUtils.isEmpty(this.share.getOwner().getPhoneNumber())) {
                fullName.append(this.share.getOwner().getPhoneNumber());
            }
            if (TextUtils.isEmpty(fullName.toString())) {
                if (!TextUtils.isEmpty(this.share.getOwner().getEmail())) {
                    fullName.append(this.share.getOwner().getEmail());
                }
            }
            fullNameStr = fullName.toString();
        } else {
            fullNameStr = fullName.toString();
        }

        int howManytoplay = this.share.getResourceCount();

        Resources res = itemView.getResources();
        String sharename = "";
        // Each branch picks a plural for the resource count and rewrites the type to a lowercase
        // canonical value, e.g. a playlist of images becomes album and a file with subtype video
        // becomes video.
        if("playlist".equalsIgnoreCase(this.share.getResourceType()))
        {
            // equalsIgnoreCase is called on the subtype itself here, so a playlist share needs a
            // non-null subtype; the file branch compares from the constant side, so a null subtype
            // there falls to the plain file case.
            if(this.share.getResourceSubType().equalsIgnoreCase("image"))
            {
                sharename = itemView.getResources().getQuantityString(R.plurals.h, howManytoplay, howManytoplay);
                this.share.setResourceType("album");
            }
            else if(this.share.getResourceSubType().equalsIgnoreCase("video"))
            {
                sharename = itemView.getResources().getQuantityString(R.plurals.l, howManytoplay, howManytoplay);
                this.share.setResourceType("video");
            }
            else
            {
                sharename = itemView.getResources().getQuantityString(R.plurals.k, howManytoplay, howManytoplay);
                this.share.setResourceType("playlist");
            }
        }
        else if("album".equalsIgnoreCase(this.share.getResourceType()))
        {
            sharename = itemView.getResources().getQuantityString(R.plurals.h, howManytoplay, howManytoplay);
            this.share.setResourceType("album");
        }

        else if("folder".equalsIgnoreCase(this.share.getResourceType()))
        {
            sharename = itemView.getResources().getQuantityString(R.plurals.j, howManytoplay, howManytoplay);
            this.share.setResourceType("folder");
        }
        else if("file".equalsIgnoreCase(this.share.getResourceType()))
        {
            if("video".equalsIgnoreCase(this.share.getResourceSubType()))
            {
                sharename = itemView.getResources().getQuantityString(R.plurals.m, howManytoplay, howManytoplay);
                this.share.setResourceType("video");
            }
            else if(imageType.equalsIgnoreCase(this.share.getResourceSubType()))
            {
                this.share.setResourceType(imageType);
                sharename = itemView.getResources().getQuantityString(R.plurals.f, howManytoplay, howManytoplay);
            }
            else
            {
                this.share.setResourceType("file");
                sharename = itemView.getResources().getQuantityString(R.plurals.i, howManytoplay, howManytoplay);
            }
        }

        else if("video".equalsIgnoreCase(this.share.getResourceType()))
        {
            sharename = itemView.getResources().getQuantityString(R.plurals.m, howManytoplay, howManytoplay);
            this.share.setResourceType("video");
        }
        else if(imageType.equalsIgnoreCase(this.share.getResourceType()))
        {
            this.share.setResourceType(imageType);
            sharename = itemView.getResources().getQuantityString(R.plurals.f, howManytoplay, howManytoplay);
        }
        else
        {
            // Any type not matched above is treated as a plain file.
            this.share.setResourceType("file");
            sharename = itemView.getResources().getQuantityString(R.plurals.i, howManytoplay, howManytoplay);
        }


        // The caption format takes the owner name and the counted phrase, in that order; the text
        // is stored on the share before it is displayed.
        String text = res.getString(R.string.iD, fullNameStr, sharename);
        this.share.setCaption(text);
        nameView.setText(this.share.getCaption());
    }

    public final Share getShare() {
        return share;
    }
}
