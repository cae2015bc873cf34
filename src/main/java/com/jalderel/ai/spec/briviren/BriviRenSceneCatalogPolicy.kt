/*
 * Looks up a fixed English image-generation prompt for a scene, given a feature and a scene
 * identifier. The only public call passes both arguments to BriviRenScenes.wireId and uses its
 * non-null result as the key into a private, read-only map of prompt texts. A missing prompt comes
 * back as null rather than as an error, so callers must expect it. The map is built once, when the
 * object is first used. After that no state changes, so lookups do not depend on call order. The
 * keys fall into three groups by prefix: singing, duet and pet scenes.
 */
package com.jalderel.ai.spec.briviren

/** 场景 catalog prompt（wire id → prompt 文本）。*/
object BriviRenSceneCatalogPolicy {

    /**
     * Returns null in two separate cases: when wireId resolves nothing, and when the resolved wire
     * id has no entry in prompts. The feature argument affects the result only through wireId.
     * Once a wire id is known, the map returns the same text whatever the feature was.
     */
    fun prompt(feature: BriviRenFeature, uiOrWireId: String): String? {
        // The Elvis return ends the lookup as soon as wireId yields null, so prompts is never read
        // with a missing key.
        val wire = BriviRenScenes.wireId(feature, uiOrWireId) ?: return null
        // An exact, case-sensitive string match. For example, if wireId returns "duet-podcast",
        // the caller gets the two-person podcast studio prompt. If it returns "Duet-Podcast" or
        // "duet-unknown", the caller gets null, because neither is a key.
        return prompts[wire]
    }

    /**
     * Each key is a wire id, and the matching text is sent as is, with no placeholders filled in
     * here. Because this is built with mapOf, a repeated key would silently keep only the later
     * entry, so new scenes need unique ids. The duet texts describe two subjects, and duet-podcast
     * goes further by naming positions: reference image 1 is Role 1 on the viewer-left and
     * reference image 2 is Role 2 on the viewer-right. For that scene, the order of the two images
     * decides who sits where. Every pet text asks for a closed mouth with the face visible and
     * unobstructed. Most singing texts instead ask for a visible mouth while singing.
     */
    private val prompts: Map<String, String> = mapOf(
        "singing-studio-microphone" to
            "The subject from the input is sitting inside a professional recording studio booth. " +
            "They are singing gently into a microphone with open eyes and a natural expression. " +
            "Strictly retain their exact facial features and attire. " +
            "The lighting is moody and cinematic.",
        "singing-fisheye" to
            "The image showcases a close-up of a face directly facing the camera, with the nose " +
            "touching the lens from the unique perspective of a fisheye lens. The subject's " +
            "features are exaggeratedly enlarged at the center of the frame, creating a " +
            "distinctive visual impact while ensuring the face and mouth remain clearly visible.",
        "singing-supercar" to
            "The subject is sitting in the driver's seat of a red convertible sports car with a " +
            "realistic background. Looking straight ahead naturally, face clearly visible. " +
            "Medium shot, taken on location, music video vibe.",
        "singing-jazz-club" to
            "A vintage B&W film noir photograph of the subject from reference, singing in a smoky " +
            "jazz club. The subject's clothing is rendered in grayscale. A retro microphone is " +
            "positioned below the chin, ensuring the mouth is fully visible. Strictly maintain " +
            "exact likeness and natural expression. Background has blurred musician silhouettes " +
            "and curtains. Dramatic spotlighting with film grain.",
        "singing-bar-guitar" to
            "A raw, candid photograph of the subject performing on a dimly lit bar stage, playing " +
            "an acoustic guitar. The microphone is positioned slightly below the chin, ensuring " +
            "the mouth is fully visible and unobstructed while singing. Strictly retain the exact " +
            "likeness, attire, open eyes, and a relaxed, natural expression from the reference " +
            "image. The warm, authentic lighting captures a realistic live gig atmosphere with " +
            "film texture.",
        "singing-home-sofa" to
            "A candid photograph of the subject from the reference image sitting on a simple sofa " +
            "at home. They are singing gently with open eyes and a relaxed, natural expression. " +
            "Strictly retain their exact likeness and attire, ensuring the mouth is fully visible " +
            "and unobstructed. The lighting is soft, diffused, and neutral, creating a clean, " +
            "intimate atmosphere.",
        "duet-podcast" to
            "Cinematic realistic photo, front view, medium shot. Reference image 1 is Role 1 on " +
            "the viewer-left side. Reference image 2 is Role 2 on the viewer-right side. Match " +
            "each role's appearance, clothes, and height. Two subjects sit side-by-side at a " +
            "wooden podcast desk, wearing black headphones and speaking into professional " +
            "microphones. Bright warm studio with clean acoustic wall panels and soft blurred " +
            "decor. The studio set includes a small fixed wall sign high on the back wall " +
            "reading \"SOUNDWAVE PODCAST\". Sharp lighting, clean documentary podcast frame.",
        "duet-native" to
            "Create a natural candid snapshot of the two subjects from the uploaded images " +
            "together. They are standing closely, leaning slightly into each other, looking " +
            "directly at the camera. The shot captures their upper bodies in an ordinary, " +
            "everyday lifestyle scene with natural light.",
        "duet-diner" to
            "A vintage film-style photograph of two subjects from the input in a dark red " +
            "Christmas diner. They are looking directly at the camera with a closed mouth. " +
            "Ensure the faces are visible and unobstructed. Both wear tan collared shirts, " +
            "red A-line overall skirts, and Santa hats (males cross-dressing). Left subject: " +
            "sitting pensively with hand on chin. Right subject: standing with a yellow order " +
            "pad. Background: retro posters, a soft-lit Christmas tree, and a table full of " +
            "burgers and cola. Warm, grainy film texture, 30 degree angle shot.",
        "duet-lazy-bed" to
            "A photograph of the two subjects lying on a bed naturally. They have calm, natural " +
            "expressions. Soft, diffused indoor lighting, clean and intimate atmosphere, " +
            "lifestyle photography.",
        "duet-polaroid" to
            "A casual Polaroid-style snapshot of the two subjects. They are looking directly at " +
            "the camera with closed mouths, posing intimately. Ensure their faces are visible " +
            "and unobstructed. The background is a simple white curtain. The image captures a " +
            "spontaneous, unposed moment with authentic film grain and high-end snapshot quality.",
        "pet-bar-stage-guitar" to
            "A photograph of the subject from the input performing guitar on a dimly lit bar " +
            "stage. They are looking directly at the camera with a closed mouth. Ensure the " +
            "face is visible and unobstructed. The warm, authentic lighting captures a " +
            "realistic, live-gig atmosphere. No microphone.",
        "pet-journey-campsite" to
            "A photograph of the subject from the input sitting on green grass at a sunny " +
            "campsite. They are looking directly at the camera with a closed mouth. Ensure the " +
            "face is visible and unobstructed. Wearing an orange-yellow canvas bucket hat with " +
            "\"SW\" text and an olive green apron-style vest. The outdoor scene features a " +
            "miniature wooden table with a daisy, a canvas tent with bunting flags, and distant " +
            "mountains. Bright, natural, high-end lighting.",
        "pet-skiing-snowboard" to
            "A low-angle photograph of the subject from the input standing on a purple graffiti " +
            "snowboard in a snowy landscape. They are looking directly at the camera with a " +
            "closed mouth. Ensure the face is visible and unobstructed under oversized ski " +
            "goggles on their forehead. The vast winter setting includes a miniature " +
            "snow-covered fir tree and distant snowy hills. Bright, high-end, textured winter " +
            "lighting.",
        "pet-studio-microphone" to
            "The subject from the input is sitting inside a professional recording studio " +
            "booth. Three-quarter View. They are humming gently into a microphone with open " +
            "eyes, closed mouth and a natural expression. Ensure the face is visible and " +
            "unobstructed. There is a gap between the subject's face and the microphone. " +
            "Strictly retain their exact facial features and attire. The lighting is moody and " +
            "cinematic.",
        "pet-cowboy-road" to
            "A photograph of the subject from the input standing on an asphalt road in a " +
            "Western road trip setting. They are looking directly at the camera with a closed " +
            "mouth, face visible and unobstructed. Wearing a pink felt cowboy hat with a star " +
            "and a studded leather vest. Background features a toy \"soundwave\" road sign and " +
            "a heart-shaped cloud. Bright, high-end, textured lighting.",
    )
}
