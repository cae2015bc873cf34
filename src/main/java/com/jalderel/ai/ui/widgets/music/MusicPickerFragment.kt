package com.jalderel.ai.ui.widgets.music

import com.jalderel.ai.ui.adaptive.AdaptiveBaseFragment

class MusicPickerFragment : AdaptiveBaseFragment()
