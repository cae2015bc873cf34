package com.jalderel.ai.feature.create.workspace

/** Who is in the photo karaoke scene: one person, two people or a pet. */
enum class PhotoPersona { SOLO, DUET, PET }

typealias CreateWorkspacePersona = PhotoPersona
typealias BriviRenPersona = PhotoPersona
