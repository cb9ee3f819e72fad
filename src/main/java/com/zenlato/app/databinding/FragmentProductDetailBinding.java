/*
 * Binds the views of a product detail screen whose root is a FrameLayout and hands them out as
 * typed public fields, so that callers do not have to look views up by id themselves. The static
 * bind method is the usual way in: it searches the given root once for each of the 60 required
 * ids, in a fixed order. It then passes the root and every view it found to the constructor, which
 * only stores them. If any lookup comes back null, bind stops at that id and throws an exception
 * that names the resource, so a binding never exists with one of its lookups unfilled. After that
 * the instance holds plain references to views that the root's hierarchy owns, and it keeps no
 * state of its own beyond those references.
 */
package com.zenlato.app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.zenlato.app.base.widget.LiveSuspendedWindow;
import com.zenlato.app.drawable.tagcloud.TagCloudLayout;
import com.prinoza.hhw.android.R;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.youth.banner.Banner;

import net.lucode.hackware.magicindicator.MagicIndicator;

/**
 * Each field is final and is set once in the constructor, so a binding stays tied to the one view
 * tree it was built from. If that tree is inflated again, a new binding has to be made with bind
 * to get references to the new views.
 */
public final class FragmentProductDetailBinding implements ViewBinding {
  /**
   * Holds the very view that was passed to bind, cast to FrameLayout, and getRoot returns it. All
   * the other fields are descendants of it or, when an id matches the root itself, the root.
   */
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final ConstraintLayout activityLayout;

  @NonNull
  public final Button btnAddCart;

  @NonNull
  public final Button btnBuyNow;

  @NonNull
  public final TextView chatWithServer;

  @NonNull
  public final TextView checkAllComments;

  @NonNull
  public final RecyclerView commentListView;

  @NonNull
  public final LinearLayout couponLayout;

  @NonNull
  public final RecyclerView couponTextListView;

  @NonNull
  public final LinearLayout detailImageList;

  @NonNull
  public final ImageView gotoCart;

  @NonNull
  public final ImageView gotoCart1;

  @NonNull
  public final ConstraintLayout headerLayout;

  @NonNull
  public final ImageView ivAssureArrow;

  @NonNull
  public final ImageView ivReturn;

  @NonNull
  public final ImageView ivReturn1;

  @NonNull
  public final ImageView ivShareProduct;

  @NonNull
  public final ImageView ivShareProduct1;

  @NonNull
  public final QMUIRadiusImageView ivShopIcon;

  @NonNull
  public final ConstraintLayout layoutBottomOperation;

  @NonNull
  public final ConstraintLayout layoutDeliveryFrom;

  @NonNull
  public final RelativeLayout layoutHeader;

  @NonNull
  public final RelativeLayout layoutHeader2;

  @NonNull
  public final ConstraintLayout layoutSpecification;

  /**
   * This field and the next one are filled from id constants declared in other libraries' R
   * classes, not the app's own R class. Whichever view in the tree carries that integer id is the
   * one stored here.
   */
  @NonNull
  public final View line;

  @NonNull
  public final View line1;

  @NonNull
  public final View line2;

  @NonNull
  public final ImageView mActivityImg;

  @NonNull
  public final ConstraintLayout mAssureLayout;

  @NonNull
  public final TagCloudLayout mAssureList;

  @NonNull
  public final ConstraintLayout mCommentHeader;

  @NonNull
  public final TextView mDetailHeader;

  @NonNull
  public final Banner mProductBanner;

  @NonNull
  public final MagicIndicator mTopIndicator;

  @NonNull
  public final NestedScrollView nestedScrollView;

  @NonNull
  public final ConstraintLayout normalPriceLayout;

  @NonNull
  public final LinearLayout rightTopLayout;

  @NonNull
  public final RelativeLayout rlRoom;

  @NonNull
  public final FrameLayout shopStatus;

  @NonNull
  public final TextView titleDelivery;

  @NonNull
  public final TextView titleGuard;

  @NonNull
  public final TextView titleSpecification;

  @NonNull
  public final TextView tv1;

  @NonNull
  public final TextView tvActivityOldPrice;

  @NonNull
  public final TextView tvActivityPrice;

  @NonNull
  public final AppCompatTextView tvBannerIndicator;

  @NonNull
  public final TextView tvCommentCount;

  @NonNull
  public final TextView tvDeliveryFrom;

  @NonNull
  public final TextView tvDistributionScore;

  @NonNull
  public final TextView tvGetCoupon;

  @NonNull
  public final TextView tvGoodName;

  @NonNull
  public final TextView tvOldPrice;

  @NonNull
  public final TextView tvPriceUnit;

  @NonNull
  public final TextView tvPriceUnit11;

  @NonNull
  public final TextView tvProductPrice;

  @NonNull
  public final TextView tvProductScore;

  @NonNull
  public final TextView tvServiceScore;

  @NonNull
  public final TextView tvShopHome;

  @NonNull
  public final TextView tvSpecification;

  @NonNull
  public final TextView tvStoreName;

  /**
   * Filled by the last lookup in bind. Its type is the project's own LiveSuspendedWindow, so the
   * view with this id must be of that class or a subclass of it.
   */
  @NonNull
  public final LiveSuspendedWindow videoRoom;

  /**
   * Only copies the arguments into the fields and checks nothing. The NonNull annotations are
   * hints for tools and are not enforced when the code runs, so a caller of this public
   * constructor could store nulls that bind would have rejected. Going through bind is what
   * ensures that every field is non-null and comes from a single tree.
   */
  public FragmentProductDetailBinding(@NonNull FrameLayout rootView,
      @NonNull ConstraintLayout activityLayout, @NonNull Button btnAddCart,
      @NonNull Button btnBuyNow, @NonNull TextView chatWithServer,
      @NonNull TextView checkAllComments, @NonNull RecyclerView commentListView,
      @NonNull LinearLayout couponLayout, @NonNull RecyclerView couponTextListView,
      @NonNull LinearLayout detailImageList, @NonNull ImageView gotoCart,
      @NonNull ImageView gotoCart1, @NonNull ConstraintLayout headerLayout,
      @NonNull ImageView ivAssureArrow, @NonNull ImageView ivReturn, @NonNull ImageView ivReturn1,
      @NonNull ImageView ivShareProduct, @NonNull ImageView ivShareProduct1,
      @NonNull QMUIRadiusImageView ivShopIcon, @NonNull ConstraintLayout layoutBottomOperation,
      @NonNull ConstraintLayout layoutDeliveryFrom, @NonNull RelativeLayout layoutHeader,
      @NonNull RelativeLayout layoutHeader2, @NonNull ConstraintLayout layoutSpecification,
      @NonNull View line, @NonNull View line1, @NonNull View line2, @NonNull ImageView mActivityImg,
      @NonNull ConstraintLayout mAssureLayout, @NonNull TagCloudLayout mAssureList,
      @NonNull ConstraintLayout mCommentHeader, @NonNull TextView mDetailHeader,
      @NonNull Banner mProductBanner, @NonNull MagicIndicator mTopIndicator,
      @NonNull NestedScrollView nestedScrollView, @NonNull ConstraintLayout normalPriceLayout,
      @NonNull LinearLayout rightTopLayout, @NonNull RelativeLayout rlRoom,
      @NonNull FrameLayout shopStatus, @NonNull TextView titleDelivery,
      @NonNull TextView titleGuard, @NonNull TextView titleSpecification, @NonNull TextView tv1,
      @NonNull TextView tvActivityOldPrice, @NonNull TextView tvActivityPrice,
      @NonNull AppCompatTextView tvBannerIndicator, @NonNull TextView tvCommentCount,
      @NonNull TextView tvDeliveryFrom, @NonNull TextView tvDistributionScore,
      @NonNull TextView tvGetCoupon, @NonNull TextView tvGoodName, @NonNull TextView tvOldPrice,
      @NonNull TextView tvPriceUnit, @NonNull TextView tvPriceUnit11,
      @NonNull TextView tvProductPrice, @NonNull TextView tvProductScore,
      @NonNull TextView tvServiceScore, @NonNull TextView tvShopHome,
      @NonNull TextView tvSpecification, @NonNull TextView tvStoreName,
      @NonNull LiveSuspendedWindow videoRoom) {
    // Each assignment is independent of the others, so their order does not matter. What does
    // matter is that the parameter order matches the argument order in bind's constructor call,
    // since many neighbouring parameters share a type (several TextViews in a row, for example).
    // Swapping two of them would still compile but would bind the wrong views.
    this.rootView = rootView;
    this.activityLayout = activityLayout;
    this.btnAddCart = btnAddCart;
    this.btnBuyNow = btnBuyNow;
    this.chatWithServer = chatWithServer;
    this.checkAllComments = checkAllComments;
    this.commentListView = commentListView;
    this.couponLayout = couponLayout;
    this.couponTextListView = couponTextListView;
    this.detailImageList = detailImageList;
    this.gotoCart = gotoCart;
    this.gotoCart1 = gotoCart1;
    this.headerLayout = headerLayout;
    this.ivAssureArrow = ivAssureArrow;
    this.ivReturn = ivReturn;
    this.ivReturn1 = ivReturn1;
    this.ivShareProduct = ivShareProduct;
    this.ivShareProduct1 = ivShareProduct1;
    this.ivShopIcon = ivShopIcon;
    this.layoutBottomOperation = layoutBottomOperation;
    this.layoutDeliveryFrom = layoutDeliveryFrom;
    this.layoutHeader = layoutHeader;
    this.layoutHeader2 = layoutHeader2;
    this.layoutSpecification = layoutSpecification;
    this.line = line;
    this.line1 = line1;
    this.line2 = line2;
    this.mActivityImg = mActivityImg;
    this.mAssureLayout = mAssureLayout;
    this.mAssureList = mAssureList;
    this.mCommentHeader = mCommentHeader;
    this.mDetailHeader = mDetailHeader;
    this.mProductBanner = mProductBanner;
    this.mTopIndicator = mTopIndicator;
    this.nestedScrollView = nestedScrollView;
    this.normalPriceLayout = normalPriceLayout;
    this.rightTopLayout = rightTopLayout;
    this.rlRoom = rlRoom;
    this.shopStatus = shopStatus;
    this.titleDelivery = titleDelivery;
    this.titleGuard = titleGuard;
    this.titleSpecification = titleSpecification;
    this.tv1 = tv1;
    this.tvActivityOldPrice = tvActivityOldPrice;
    this.tvActivityPrice = tvActivityPrice;
    this.tvBannerIndicator = tvBannerIndicator;
    this.tvCommentCount = tvCommentCount;
    this.tvDeliveryFrom = tvDeliveryFrom;
    this.tvDistributionScore = tvDistributionScore;
    this.tvGetCoupon = tvGetCoupon;
    this.tvGoodName = tvGoodName;
    this.tvOldPrice = tvOldPrice;
    this.tvPriceUnit = tvPriceUnit;
    this.tvPriceUnit11 = tvPriceUnit11;
    this.tvProductPrice = tvProductPrice;
    this.tvProductScore = tvProductScore;
    this.tvServiceScore = tvServiceScore;
    this.tvShopHome = tvShopHome;
    this.tvSpecification = tvSpecification;
    this.tvStoreName = tvStoreName;
    this.videoRoom = videoRoom;
  }

  /**
   * Narrows the return type of the ViewBinding interface method to FrameLayout, so callers can use
   * the root's layout methods without a cast. It returns the stored field and does no lookup or
   * work of its own.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Looks up one view for each id, in the same order as the constructor's parameters, and stops at
   * the first one that is missing. It does not inflate anything and does not attach the views to a
   * parent; it only finds views that are already under rootView. Calling it twice on the same tree
   * gives two bindings that hold the same view objects.
   */
  @NonNull
  public static FragmentProductDetailBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup that is running, and it is overwritten before every findViewById.
    // When a lookup fails and control jumps out of the block below, this variable still has the id
    // that failed, and that is how the error message can name it.
    int id;
    // A labeled block used as a jump target. Every failed lookup breaks out of it to reach the
    // throw at the end, and the success path returns from inside it. So the code after the block
    // runs only when some view is missing.
    missingId: {
      // The first required lookup. findViewById checks rootView itself and then its descendants,
      // and returns the first view whose id matches. If the tree contains the same id twice, only
      // the first match is bound.
      id = R.id.activityLayout;
      // findViewById is generic, so the result is cast to the type of the local variable. If a
      // view with this id exists but is of an unrelated class, the result is a ClassCastException
      // here, not the missing-view exception below.
      ConstraintLayout activityLayout = rootView.findViewById(id);
      if (activityLayout == null) {
        break missingId;
      }

      id = R.id.btnAddCart;
      Button btnAddCart = rootView.findViewById(id);
      if (btnAddCart == null) {
        break missingId;
      }

      id = R.id.btnBuyNow;
      Button btnBuyNow = rootView.findViewById(id);
      if (btnBuyNow == null) {
        break missingId;
      }

      id = R.id.chatWithServer;
      TextView chatWithServer = rootView.findViewById(id);
      if (chatWithServer == null) {
        break missingId;
      }

      id = R.id.checkAllComments;
      TextView checkAllComments = rootView.findViewById(id);
      if (checkAllComments == null) {
        break missingId;
      }

      id = R.id.commentListView;
      RecyclerView commentListView = rootView.findViewById(id);
      if (commentListView == null) {
        break missingId;
      }

      id = R.id.couponLayout;
      LinearLayout couponLayout = rootView.findViewById(id);
      if (couponLayout == null) {
        break missingId;
      }

      id = R.id.couponTextListView;
      RecyclerView couponTextListView = rootView.findViewById(id);
      if (couponTextListView == null) {
        break missingId;
      }

      id = R.id.detailImageList;
      LinearLayout detailImageList = rootView.findViewById(id);
      if (detailImageList == null) {
        break missingId;
      }

      id = R.id.gotoCart;
      ImageView gotoCart = rootView.findViewById(id);
      if (gotoCart == null) {
        break missingId;
      }

      id = R.id.gotoCart1;
      ImageView gotoCart1 = rootView.findViewById(id);
      if (gotoCart1 == null) {
        break missingId;
      }

      id = R.id.headerLayout;
      ConstraintLayout headerLayout = rootView.findViewById(id);
      if (headerLayout == null) {
        break missingId;
      }

      id = R.id.ivAssureArrow;
      ImageView ivAssureArrow = rootView.findViewById(id);
      if (ivAssureArrow == null) {
        break missingId;
      }

      id = R.id.ivReturn;
      ImageView ivReturn = rootView.findViewById(id);
      if (ivReturn == null) {
        break missingId;
      }

      id = R.id.ivReturn1;
      ImageView ivReturn1 = rootView.findViewById(id);
      if (ivReturn1 == null) {
        break missingId;
      }

      id = R.id.ivShareProduct;
      ImageView ivShareProduct = rootView.findViewById(id);
      if (ivShareProduct == null) {
        break missingId;
      }

      id = R.id.ivShareProduct1;
      ImageView ivShareProduct1 = rootView.findViewById(id);
      if (ivShareProduct1 == null) {
        break missingId;
      }

      // QMUIRadiusImageView is a library view class, so the layout has to declare this id on that
      // class or on a subclass of it for the cast to work.
      id = R.id.ivShopIcon;
      QMUIRadiusImageView ivShopIcon = rootView.findViewById(id);
      if (ivShopIcon == null) {
        break missingId;
      }

      id = R.id.layoutBottomOperation;
      ConstraintLayout layoutBottomOperation = rootView.findViewById(id);
      if (layoutBottomOperation == null) {
        break missingId;
      }

      id = R.id.layoutDeliveryFrom;
      ConstraintLayout layoutDeliveryFrom = rootView.findViewById(id);
      if (layoutDeliveryFrom == null) {
        break missingId;
      }

      id = R.id.layoutHeader;
      RelativeLayout layoutHeader = rootView.findViewById(id);
      if (layoutHeader == null) {
        break missingId;
      }

      id = R.id.layoutHeader2;
      RelativeLayout layoutHeader2 = rootView.findViewById(id);
      if (layoutHeader2 == null) {
        break missingId;
      }

      id = R.id.layoutSpecification;
      ConstraintLayout layoutSpecification = rootView.findViewById(id);
      if (layoutSpecification == null) {
        break missingId;
      }

      // This id comes from a library's R class, not the app's own one, so the view found is
      // whichever one in the tree carries that integer value.
      id = com.noober.background.R.id.line;
      View line = rootView.findViewById(id);
      if (line == null) {
        break missingId;
      }

      // As with the lookup above, the id constant comes from a library package, and the match is
      // by integer value only.
      id = com.youth.banner.R.id.line1;
      View line1 = rootView.findViewById(id);
      if (line1 == null) {
        break missingId;
      }

      id = R.id.line2;
      View line2 = rootView.findViewById(id);
      if (line2 == null) {
        break missingId;
      }

      id = R.id.mActivityImg;
      ImageView mActivityImg = rootView.findViewById(id);
      if (mActivityImg == null) {
        break missingId;
      }

      id = R.id.mAssureLayout;
      ConstraintLayout mAssureLayout = rootView.findViewById(id);
      if (mAssureLayout == null) {
        break missingId;
      }

      id = R.id.mAssureList;
      TagCloudLayout mAssureList = rootView.findViewById(id);
      if (mAssureList == null) {
        break missingId;
      }

      id = R.id.mCommentHeader;
      ConstraintLayout mCommentHeader = rootView.findViewById(id);
      if (mCommentHeader == null) {
        break missingId;
      }

      id = R.id.mDetailHeader;
      TextView mDetailHeader = rootView.findViewById(id);
      if (mDetailHeader == null) {
        break missingId;
      }

      id = R.id.mProductBanner;
      Banner mProductBanner = rootView.findViewById(id);
      if (mProductBanner == null) {
        break missingId;
      }

      id = R.id.mTopIndicator;
      MagicIndicator mTopIndicator = rootView.findViewById(id);
      if (mTopIndicator == null) {
        break missingId;
      }

      id = R.id.nestedScrollView;
      NestedScrollView nestedScrollView = rootView.findViewById(id);
      if (nestedScrollView == null) {
        break missingId;
      }

      id = R.id.normalPriceLayout;
      ConstraintLayout normalPriceLayout = rootView.findViewById(id);
      if (normalPriceLayout == null) {
        break missingId;
      }

      id = R.id.rightTopLayout;
      LinearLayout rightTopLayout = rootView.findViewById(id);
      if (rightTopLayout == null) {
        break missingId;
      }

      id = R.id.rlRoom;
      RelativeLayout rlRoom = rootView.findViewById(id);
      if (rlRoom == null) {
        break missingId;
      }

      id = R.id.shopStatus;
      FrameLayout shopStatus = rootView.findViewById(id);
      if (shopStatus == null) {
        break missingId;
      }

      id = R.id.titleDelivery;
      TextView titleDelivery = rootView.findViewById(id);
      if (titleDelivery == null) {
        break missingId;
      }

      id = R.id.titleGuard;
      TextView titleGuard = rootView.findViewById(id);
      if (titleGuard == null) {
        break missingId;
      }

      id = R.id.titleSpecification;
      TextView titleSpecification = rootView.findViewById(id);
      if (titleSpecification == null) {
        break missingId;
      }

      id = R.id.tv1;
      TextView tv1 = rootView.findViewById(id);
      if (tv1 == null) {
        break missingId;
      }

      id = R.id.tvActivityOldPrice;
      TextView tvActivityOldPrice = rootView.findViewById(id);
      if (tvActivityOldPrice == null) {
        break missingId;
      }

      id = R.id.tvActivityPrice;
      TextView tvActivityPrice = rootView.findViewById(id);
      if (tvActivityPrice == null) {
        break missingId;
      }

      // This view is expected to be an AppCompatTextView, which is narrower than the TextView type
      // used by the other text lookups. A plain TextView with this id would fail the cast.
      id = R.id.tvBannerIndicator;
      AppCompatTextView tvBannerIndicator = rootView.findViewById(id);
      if (tvBannerIndicator == null) {
        break missingId;
      }

      id = R.id.tvCommentCount;
      TextView tvCommentCount = rootView.findViewById(id);
      if (tvCommentCount == null) {
        break missingId;
      }

      id = R.id.tvDeliveryFrom;
      TextView tvDeliveryFrom = rootView.findViewById(id);
      if (tvDeliveryFrom == null) {
        break missingId;
      }

      id = R.id.tvDistributionScore;
      TextView tvDistributionScore = rootView.findViewById(id);
      if (tvDistributionScore == null) {
        break missingId;
      }

      id = R.id.tvGetCoupon;
      TextView tvGetCoupon = rootView.findViewById(id);
      if (tvGetCoupon == null) {
        break missingId;
      }

      id = R.id.tvGoodName;
      TextView tvGoodName = rootView.findViewById(id);
      if (tvGoodName == null) {
        break missingId;
      }

      id = R.id.tvOldPrice;
      TextView tvOldPrice = rootView.findViewById(id);
      if (tvOldPrice == null) {
        break missingId;
      }

      id = R.id.tvPriceUnit;
      TextView tvPriceUnit = rootView.findViewById(id);
      if (tvPriceUnit == null) {
        break missingId;
      }

      id = R.id.tvPriceUnit11;
      TextView tvPriceUnit11 = rootView.findViewById(id);
      if (tvPriceUnit11 == null) {
        break missingId;
      }

      id = R.id.tvProductPrice;
      TextView tvProductPrice = rootView.findViewById(id);
      if (tvProductPrice == null) {
        break missingId;
      }

      id = R.id.tvProductScore;
      TextView tvProductScore = rootView.findViewById(id);
      if (tvProductScore == null) {
        break missingId;
      }

      id = R.id.tvServiceScore;
      TextView tvServiceScore = rootView.findViewById(id);
      if (tvServiceScore == null) {
        break missingId;
      }

      id = R.id.tvShopHome;
      TextView tvShopHome = rootView.findViewById(id);
      if (tvShopHome == null) {
        break missingId;
      }

      id = R.id.tvSpecification;
      TextView tvSpecification = rootView.findViewById(id);
      if (tvSpecification == null) {
        break missingId;
      }

      id = R.id.tvStoreName;
      TextView tvStoreName = rootView.findViewById(id);
      if (tvStoreName == null) {
        break missingId;
      }

      // The last lookup. Once it succeeds, all 60 required views have been found, and control can
      // reach the return.
      id = R.id.videoRoom;
      LiveSuspendedWindow videoRoom = rootView.findViewById(id);
      if (videoRoom == null) {
        break missingId;
      }

      // Casts rootView to FrameLayout, which the earlier lookups never needed. So a root of
      // another type passes all 60 checks and then fails here with a ClassCastException.
      return new FragmentProductDetailBinding((FrameLayout) rootView, activityLayout, btnAddCart,
          btnBuyNow, chatWithServer, checkAllComments, commentListView, couponLayout,
          couponTextListView, detailImageList, gotoCart, gotoCart1, headerLayout, ivAssureArrow,
          ivReturn, ivReturn1, ivShareProduct, ivShareProduct1, ivShopIcon, layoutBottomOperation,
          layoutDeliveryFrom, layoutHeader, layoutHeader2, layoutSpecification, line, line1, line2,
          mActivityImg, mAssureLayout, mAssureList, mCommentHeader, mDetailHeader, mProductBanner,
          mTopIndicator, nestedScrollView, normalPriceLayout, rightTopLayout, rlRoom, shopStatus,
          titleDelivery, titleGuard, titleSpecification, tv1, tvActivityOldPrice, tvActivityPrice,
          tvBannerIndicator, tvCommentCount, tvDeliveryFrom, tvDistributionScore, tvGetCoupon,
          tvGoodName, tvOldPrice, tvPriceUnit, tvPriceUnit11, tvProductPrice, tvProductScore,
          tvServiceScore, tvShopHome, tvSpecification, tvStoreName, videoRoom);
    }
    // Turns the id that failed into its full resource name, which has the form package:type/entry.
    // For example, if btnBuyNow is missing, id still holds R.id.btnBuyNow, and the name ends in
    // id/btnBuyNow. This call itself throws Resources.NotFoundException if the id is not known to
    // the root's resources.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws an unchecked exception, so callers that bind a layout without one of the required
    // views fail at once, when bind is called. They do not get a binding with a null field that
    // would fail later, somewhere else.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
