package androidx.navigation.common;

public final class R {

    public static final class attr {
        public static int action = 0x7f040002;
        public static int argType = 0x7f040042;
        public static int destination = 0x7f040190;
        public static int enterAnim = 0x7f0401c6;
        public static int exitAnim = 0x7f0401d1;
        public static int launchSingleTop = 0x7f040295;
        public static int mimeType = 0x7f04033b;
        public static int nullable = 0x7f040380;
        public static int popEnterAnim = 0x7f0403af;
        public static int popExitAnim = 0x7f0403b0;
        public static int popUpTo = 0x7f0403b1;
        public static int popUpToInclusive = 0x7f0403b2;
        public static int popUpToSaveState = 0x7f0403b3;
        public static int restoreState = 0x7f0403d7;
        public static int route = 0x7f0403de;
        public static int startDestination = 0x7f040437;
        public static int uri = 0x7f04051b;

        private attr() {
        }
    }

    public static final class styleable {
        public static int NavAction_android_id = 0x00000000;
        public static int NavAction_destination = 0x00000001;
        public static int NavAction_enterAnim = 0x00000002;
        public static int NavAction_exitAnim = 0x00000003;
        public static int NavAction_launchSingleTop = 0x00000004;
        public static int NavAction_popEnterAnim = 0x00000005;
        public static int NavAction_popExitAnim = 0x00000006;
        public static int NavAction_popUpTo = 0x00000007;
        public static int NavAction_popUpToInclusive = 0x00000008;
        public static int NavAction_popUpToSaveState = 0x00000009;
        public static int NavAction_restoreState = 0x0000000a;
        public static int NavArgument_android_defaultValue = 0x00000001;
        public static int NavArgument_android_name = 0x00000000;
        public static int NavArgument_argType = 0x00000002;
        public static int NavArgument_nullable = 0x00000003;
        public static int NavDeepLink_action = 0x00000001;
        public static int NavDeepLink_android_autoVerify = 0x00000000;
        public static int NavDeepLink_mimeType = 0x00000002;
        public static int NavDeepLink_uri = 0x00000003;
        public static int NavGraphNavigator_startDestination = 0x00000000;
        public static int Navigator_android_id = 0x00000001;
        public static int Navigator_android_label = 0x00000000;
        public static int Navigator_route = 0x00000002;
        public static int[] NavAction = {android.R.attr.id, 0x7f040190, 0x7f0401c6, 0x7f0401d1, 0x7f040295, 0x7f0403af, 0x7f0403b0, 0x7f0403b1, 0x7f0403b2, 0x7f0403b3, 0x7f0403d7};
        public static int[] NavArgument = {android.R.attr.name, android.R.attr.defaultValue, 0x7f040042, 0x7f040380};
        public static int[] NavDeepLink = {android.R.attr.autoVerify, 0x7f040002, 0x7f04033b, 0x7f04051b};
        public static int[] NavGraphNavigator = {0x7f040437};
        public static int[] Navigator = {android.R.attr.label, android.R.attr.id, 0x7f0403de};

        private styleable() {
        }
    }

    private R() {
    }
}
