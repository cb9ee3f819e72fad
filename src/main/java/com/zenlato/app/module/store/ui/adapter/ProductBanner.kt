package com.zenlato.app.module.store.ui.adapter

import java.io.Serializable

/**
 * Serializable banner entry holding a video URL, a cover image, a display type and a stereo image.
 * Two entries are equal when all four fields match.
 */
class ProductBanner : Serializable {
    var videoUrl: String? = null // 视频url
        private set
    var coverImg: String? = null // 图url
        private set
    /**
     * MultipleBannerAdapter reads this value as the view type. Values other than 2 and 3 are shown
     * as a plain image.
     */
    var imgType: Int = 0 // 1图 2视频 3全图(用于3D旋转产品)
        private set
    var stereoImg: String? = null // 3D视图
        private set

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ProductBanner) return false
        if (videoUrl != other.videoUrl) return false
        if (coverImg != other.coverImg) return false
        if (imgType != other.imgType) return false
        if (stereoImg != other.stereoImg) return false
        return true
    }

    /**
     * Combines the fields as 31*result+next. For example, all strings null and imgType 2 give 0,
     * then 0, then 2, then 62.
     */
    override fun hashCode(): Int {
        var result = videoUrl?.hashCode() ?: 0
        result = 31 * result + (coverImg?.hashCode() ?: 0)
        result = 31 * result + imgType
        result = 31 * result + (stereoImg?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ProductBanner(videoUrl=$videoUrl, coverImg=$coverImg, imgType=$imgType, stereoImg=$stereoImg)"
    }
}
