package icons

import com.jalderel.ai.R

/** Icons of the composer's attachment menu rows. */
enum class AttachmentIcon(private val res: Int) {
    Image(R.drawable.ic_lucide_image),
    Music(R.drawable.ic_lucide_music),
    Video(R.drawable.ic_lucide_video),
    Folder(R.drawable.ic_lucide_folder);

    fun drawableRes(): Int = res
}
