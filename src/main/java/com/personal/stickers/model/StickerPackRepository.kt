/*
 * Loads sticker packs through LitePal's DataSupport and maps emoji asset type codes to file-name
 * prefixes. The singleton eagerly loads every pack, with associations, into stickerPackList when
 * it is first touched, and loadStickerPacks can be called again to refresh it. The find methods
 * query the database on each call. Type codes 0 to 3 pick Face, Eye, Mouth or Others, and any
 * other code falls back to Face; listEmojiAssets and replaceTypeInName share this mapping, so a
 * "Small" asset name can be turned into its "Big" counterpart.
 */
package com.personal.stickers.model

import android.content.Context
import com.personal.stickers.model.db.StickerPack
import java.io.File
import org.litepal.crud.DataSupport

object StickerPackRepository {

    /**
     * Assigned in init, so it is set before any access through the object.
     */
    lateinit var stickerPackList: List<StickerPack>

    init {
        loadStickerPacks()
    }

    fun loadStickerPacks() {
        stickerPackList = DataSupport.findAll(StickerPack::class.java, true)
    }

    fun findStickerPackById(id: String): StickerPack {
        // Indexing [0] throws IndexOutOfBoundsException when no pack has this id; if several
        // match, the first returned one wins.
        return DataSupport.where("stickerPackId = ?", id).find(StickerPack::class.java, true)[0]
    }

    fun findCustomStickerPacks(): List<StickerPack> {
        // Only type 1 rows, newest createTime first.
        return DataSupport.where("type = 1")
                .order("createTime desc")
                .find(StickerPack::class.java, true)
    }

    fun getCustomEmojiCacheDir(context: Context): File {
        // Builds filesDir/custom_emoji_cache/ and creates it on first use.
        val parentDir = context.getFilesDir().toString() +
                File.separator +
                "custom_emoji_cache" +
                File.separator
        val file = File(parentDir)
        if (!file.exists()) {
            file.mkdirs()
        }
        return file
    }

    fun listEmojiAssets(type: Int, context: Context): List<String> {
        val assets = context.assets
        var assetFilter = ""
        when (type) {
            0 -> assetFilter = "FaceSmall"
            1 -> assetFilter = "EyeSmall"
            2 -> assetFilter = "MouthSmall"
            3 -> assetFilter = "OthersSmall"
            else -> assetFilter = "FaceSmall"
        }
        // Keeps names under the emoji asset folder by prefix, e.g. type 2 keeps only names
        // starting with MouthSmall.
        val files = assets.list("emoji")
        val choosedEmojiNames = ArrayList<String>()
        for (i in files.indices) {
            if (files[i].startsWith(assetFilter)) {
                choosedEmojiNames.add(files[i])
            }
        }
        return choosedEmojiNames
    }

    fun replaceTypeInName(type: Int, name: String): String {
        var origin = ""
        var target = ""
        when (type) {
            0 -> {
                origin = "FaceSmall"
                target = "FaceBig"
            }
            1 -> {
                origin = "EyeSmall"
                target = "EyeBig"
            }
            2 -> {
                origin = "MouthSmall"
                target = "MouthBig"
            }
            3 -> {
                origin = "OthersSmall"
                target = "OthersBig"
            }
            else -> {
                origin = "FaceSmall"
                target = "FaceBig"
            }
        }

        // Split and join replaces every occurrence, e.g. type 1 turns "EyeSmall_03.png" into
        // "EyeBig_03.png"; a name without origin comes back unchanged.
        return name.split(origin).joinToString(target)
    }
}
