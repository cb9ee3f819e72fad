/*
 * Renders chat messages as rows in a RecyclerView, each row a single TextView whose text is built
 * from spans. Binding picks one of four forms. Messages whose sender equals the entity's anchorId
 * get a fixed icon. Messages from senders with a user or fan grade load up to two badge images on
 * the IO dispatcher, then build the text on the main thread. Type 1 entries show an arrival
 * notice, and all other messages show a coloured name followed by the content. Icons and badges
 * are image spans laid over runs of leading spaces, so space counts and span offsets must change
 * together.
 */
package com.zenlato.app.module.media

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.DynamicDrawableSpan
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.android.common.lib.span.VerticalImageSpan
import com.bumptech.glide.Glide
import com.zenlato.app.base.bean.media.TCChatEntity
import com.zenlato.app.base.ext.generateImgPath
import com.prinoza.hhw.android.R

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TCChatMsgListAdapter(
    private val mContext: Context,
    private val recyclerView: RecyclerView,
    private val mList: MutableList<TCChatEntity> = mutableListOf()
) :
    RecyclerView.Adapter<TCChatMsgListAdapter.MsgHolder>() {

    /**
     * Badge sizes in pixels, converted once from dp in init and passed to Glide as the requested
     * decode size. For example, a 31dp user badge at density 3.0 becomes 93px.
     */
    private val userGradeWidth: Int
    private val userGradeHeight: Int
    private val fanGradeWidth: Int
    private val fanGradeHeight: Int


    /**
     * The fields are plain vals set here, so they must be assigned before any bind reads them,
     * which the constructor order guarantees.
     */
    init {
        userGradeWidth = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 31f, mContext.resources.displayMetrics
        ).toInt()
        userGradeHeight = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 13f, mContext.resources.displayMetrics
        ).toInt()
        fanGradeWidth = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 52f, mContext.resources.displayMetrics
        ).toInt()
        fanGradeHeight = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 14f, mContext.resources.displayMetrics
        ).toInt()
    }

    /**
     * badgeJob holds the coroutine that loads badges for the row currently bound to this holder,
     * so the next bind can cancel it.
     */
    class MsgHolder(val root: View) : RecyclerView.ViewHolder(root) {
        var badgeJob: Job? = null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MsgHolder {
        val view =
            LayoutInflater.from(mContext).inflate(R.layout.listview_msg_item, parent, false)
        return MsgHolder(view)
    }

    override fun onBindViewHolder(holder: MsgHolder, position: Int) {
        val sendcontext = holder.root.findViewById<TextView>(R.id.sendcontext)
        val entity = mList[position]
        // Cancelled before any branch is chosen, so a load started for the previous item cannot
        // write into this row even when this row takes a branch without badges.
        holder.badgeJob?.cancel()
        val isAnchor = entity.from == entity.anchorId
        if (isAnchor) {
            // Nine spaces (0..8) are reserved as leading placeholders, and the first six of them
            // are covered by the icon span below.
            val stringBuffer = StringBuilder()
            for (i in 0..8) {
                stringBuffer.append(" ")
            }
            if (entity.senderName.isEmpty()) {
                stringBuffer.append(entity.content)
            } else {
                stringBuffer.append(entity.senderName + ":  " + entity.content)
            }
            val sStringBuffer = SpannableString(stringBuffer)
            // With senderName "Ann" the text is nine spaces followed by "Ann:  hi", and the range
            // 8..13 colours index 8 through the colon at index 12.
            sStringBuffer.setSpan(
                ForegroundColorSpan(Color.parseColor("#91FFD2")),
                8,
                8 + entity.senderName.length + 2,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE
            )
            // The base colour applies to the content; the span above overrides it for the name
            // part only.
            sendcontext.setTextColor(calcNameColor(entity.senderName))
            ContextCompat.getDrawable(mContext, R.drawable.zhubo)?.let { drawable ->
                drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
                // The drawable replaces characters 0..6 when drawn; if the resource is missing,
                // the spaces stay blank and the text is still set.
                sStringBuffer.setSpan(
                    VerticalImageSpan(drawable, DynamicDrawableSpan.ALIGN_CENTER),
                    0,
                    6,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
                )
            }
            sendcontext.text = sStringBuffer
        } else {
            // 是否是用户/粉丝
            val userGrade: Int = entity.userGrade
            val fansGrade: Int = entity.fansGrade
            // Either grade being positive takes the badge path; a grade of zero or less skips that
            // image's load entirely.
            if (userGrade > 0 || fansGrade > 0) {
                val userGradeImg = entity.userGradeImg
                val fansGradeImg = entity.fansGradeImg
                // Errors are only printed by the handler, so a failed badge load leaves the text
                // unchanged instead of crashing. A rebind of the holder cancels the job.
                holder.badgeJob = CoroutineScope(
                    Dispatchers.IO + object : AbstractCoroutineContextElement(
                        CoroutineExceptionHandler
                    ), CoroutineExceptionHandler {
                        override fun handleException(
                            context: CoroutineContext,
                            exception: Throwable
                        ) {
                            exception.printStackTrace()
                        }
                    }
                ).launch {
                    // Glide's get() blocks until the image is decoded, which is why the load runs
                    // on the IO dispatcher. A failed load yields null here, and only that badge is
                    // left out.
                    val drawableLeft: Drawable? = try {
                        if (userGrade > 0) {
                            Glide.with(mContext).asDrawable()
                                .load(generateImgPath(userGradeImg))
                                .submit(userGradeWidth, userGradeHeight)
                                .get()
                        } else null
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                    val drawableRight: Drawable? = try {
                        if (fansGrade > 0) {
                            Glide.with(mContext).asDrawable()
                                .load(generateImgPath(fansGradeImg))
                                .submit(fanGradeWidth, fanGradeHeight)
                                .get()
                        } else null
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }

                    // withContext checks for cancellation before running the block, so a job
                    // cancelled by a rebind does not set text on the reused view.
                    withContext(Dispatchers.Main) {
                        var leftLen = 0
                        var leftImg: VerticalImageSpan? = null
                        // A left badge reserves five placeholder positions starting at index 0.
                        drawableLeft?.let {
                            it.setBounds(0, 0, it.intrinsicWidth, it.intrinsicHeight)
                            leftImg = VerticalImageSpan(it, DynamicDrawableSpan.ALIGN_CENTER)
                            leftLen = 5
                        }
                        // rightLen: start of the fan badge, totalLen: number of leading placeholder spaces
                        var rightLen = 0
                        var totalLen = leftLen
                        var rightImg: VerticalImageSpan? = null
                        // With both badges, the fan badge spans 7..12 and totalLen is 12. With
                        // only the fan badge, it takes 0..5 and totalLen is 5. With neither,
                        // totalLen stays 0.
                        drawableRight?.let {
                            if (leftLen > 0) {
                                totalLen = leftLen + 7
                                rightLen = 7
                            } else {
                                totalLen = 5
                            }
                            it.setBounds(0, 0, it.intrinsicWidth, it.intrinsicHeight)
                            // The text is drawn onto a copy of the decoded bitmap, which Glide
                            // may share; the cast fails for any drawable that is not a BitmapDrawable.
                            val bitmap: Bitmap = (it as BitmapDrawable).bitmap.copy(Bitmap.Config.ARGB_8888, true)
                            val mCanvas = Canvas(bitmap)
                            val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
                            mPaint.color = Color.WHITE
                            mPaint.textSize =
                                TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_SP,
                                    9f,
                                    mContext.resources.displayMetrics
                                )
                            mPaint.strokeWidth = TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                2f,
                                mContext.resources.displayMetrics
                            )
                            // The fan description is drawn with its baseline at three quarters of
                            // the height, starting at two fifths of the width.
                            mCanvas.drawText(
                                entity.fansBrandDesc,
                                it.intrinsicWidth * 2f / 5f,
                                it.intrinsicHeight * 3f / 4f,
                                mPaint
                            )
                            val badge = BitmapDrawable(mContext.resources, bitmap)
                            // The new drawable reuses the original bounds so the span sizes it the
                            // same as the loaded image.
                            badge.bounds = it.bounds
                            rightImg = VerticalImageSpan(badge, DynamicDrawableSpan.ALIGN_CENTER)
                        }
                        val content =
                            if (entity.senderName.isEmpty()) entity.content
                            else entity.senderName + ":  " + entity.content
                        val stringBuffer = StringBuilder()
                        if (totalLen >= 0) {
                            // The inclusive range appends totalLen + 1 spaces, so there is always
                            // at least one space before the content, even when both loads failed.
                            for (i in 0..totalLen) {
                                stringBuffer.append(" ")
                            }
                        }
                        stringBuffer.append(content)
                        val sStringBuffer = SpannableStringBuilder(stringBuffer)
                        leftImg?.let {
                            // With both badges, the left span ends at 5, leaving indices 5 and 6
                            // as a gap before the fan badge at 7. With only the left badge, it
                            // covers 0..5.
                            val len = if (rightLen > 0) rightLen - 2 else totalLen
                            sStringBuffer.setSpan(
                                it,
                                0,
                                len,
                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                            )
                        }
                        rightImg?.let {
                            sStringBuffer.setSpan(
                                it,
                                rightLen,
                                totalLen,
                                Spannable.SPAN_INCLUSIVE_INCLUSIVE
                            )
                        }
                        // The name starts at totalLen + 1. With both badges and senderName "Ann",
                        // the name occupies 13..15 and the colon sits at 16, so the range 13..17
                        // colours "Ann:".
                        sStringBuffer.setSpan(
                            ForegroundColorSpan(Color.parseColor("#91FFD2")),
                            totalLen + 1,
                            totalLen + entity.senderName.length + 2,
                            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                        )
                        sendcontext.setTextColor(calcNameColor(entity.senderName))
                        sendcontext.text = sStringBuffer
                    }
                }
            } else if (entity.type == 1) {
                val content = entity.senderName + "  来了"
                val sStringBuffer = SpannableString(content)
                sStringBuffer.setSpan(
                    ForegroundColorSpan(Color.parseColor("#FF91FFD2")),
                    0,
                    entity.senderName.length,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
                )
                sendcontext.text = sStringBuffer
            } else {
                // Plain message from a sender with no grade.
                val sStringBuffer = StringBuilder()
                var len: Int
                if (entity.senderName.isNullOrEmpty()) {
                    len = entity.content.length
                    sStringBuffer.append(entity.content)
                } else {
                    // Adding 1 extends the coloured range over the colon. With an empty name, len
                    // becomes the content length, so the whole content is coloured.
                    len = entity.senderName.length + 1
                    sStringBuffer.append(entity.senderName)
                    sStringBuffer.append(":")
                    sStringBuffer.append("  ")
                    sStringBuffer.append(entity.content)
                }
                val sstr = SpannableString(sStringBuffer)
                sstr.setSpan(
                    ForegroundColorSpan(Color.parseColor("#FF91FFD2")),
                    0,
                    len,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
                )
                sendcontext.text = sstr
            }
        }
    }

    /**
     * Only an exactly empty name gets theme_color; any other name, including one of spaces, gets
     * colorTextWhite.
     */
    fun calcNameColor(name: String): Int {
        return if ("" == name) ContextCompat.getColor(
            mContext,
            R.color.theme_color
        ) else mContext.resources.getColor(R.color.colorTextWhite)
    }

    override fun getItemCount(): Int = mList.size

    fun addData(entity: TCChatEntity) {
        // The list is trimmed only once it exceeds 1000, and then it drops to 900. At 1001 items,
        // 101 are removed from the front before the new item is appended, leaving 901.
        if (mList.size > 1000) {
            val removed = mList.size - 900
            while (mList.size > 900) {
                mList.removeAt(0)
            }
            notifyItemRangeRemoved(0, removed)
        }
        val start = mList.size
        mList.add(entity)
        notifyItemInserted(start)
        // Scrolls toward the end so the appended message comes into view.
        recyclerView.smoothScrollToPosition(mList.size)
    }
}
