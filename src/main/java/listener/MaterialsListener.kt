package listener

/** Told when the materials stage's preview is ready to show (the player has its first frame). */
fun interface MaterialsListener {
    fun onReady()
}
