package com.zenlato.app.base.bean.store

/**
 * Pairs one module's content with an integer moduleType and a Style; none of these three may be
 * null.
 */
data class StoreHomeInfoV2(
    val moduleData: ModuleData,
    val moduleType: Int,
    val style: Style
) {
    /**
     * Every list here may be null; bannerList reuses StoreHomeInfo.BannerData, and iconList shares
     * the BigBanner shape.
     */
    data class ModuleData(
        val bannerList: List<StoreHomeInfo.BannerData>?,
        val bigBannerList: List<BigBanner>?,
        val cardList: List<Card>?,
        val iconList: List<BigBanner>?
    ) {
        data class BigBanner(
            val img: String,
            val linkUrl: String,
            val title: String
        )

        /**
         * Only goodsImgs may be null; title, link and title image are always required.
         */
        data class Card(
            val goodsImgs: List<String>?,
            val linkUrl: String,
            val title: String,
            val titleImg: String
        )
    }

    /**
     * Every size and grid field is nullable, so any of them may be absent.
     */
    data class Style(
        val height: Int?,
        val line: Int?,
        val row: Int?,
        val type: Int?,
        val width: Int?
    )
}
