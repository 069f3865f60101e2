package com.google.android.gms.maps;

public final class R {

    public static final class attr {
        public static final int ambientEnabled = 0x7f03002d;
        public static final int cameraBearing = 0x7f030089;
        public static final int cameraMaxZoomPreference = 0x7f03008a;
        public static final int cameraMinZoomPreference = 0x7f03008b;
        public static final int cameraTargetLat = 0x7f03008c;
        public static final int cameraTargetLng = 0x7f03008d;
        public static final int cameraTilt = 0x7f03008e;
        public static final int cameraZoom = 0x7f03008f;
        public static final int latLngBoundsNorthEastLatitude = 0x7f0301f1;
        public static final int latLngBoundsNorthEastLongitude = 0x7f0301f2;
        public static final int latLngBoundsSouthWestLatitude = 0x7f0301f3;
        public static final int latLngBoundsSouthWestLongitude = 0x7f0301f4;
        public static final int liteMode = 0x7f03024b;
        public static final int mapType = 0x7f03024e;
        public static final int uiCompass = 0x7f0303ae;
        public static final int uiMapToolbar = 0x7f0303af;
        public static final int uiRotateGestures = 0x7f0303b0;
        public static final int uiScrollGestures = 0x7f0303b1;
        public static final int uiScrollGesturesDuringRotateOrZoom = 0x7f0303b2;
        public static final int uiTiltGestures = 0x7f0303b3;
        public static final int uiZoomControls = 0x7f0303b4;
        public static final int uiZoomGestures = 0x7f0303b5;
        public static final int useViewLifecycle = 0x7f0303b8;
        public static final int zOrderOnTop = 0x7f0303d5;

        private attr() {
        }
    }

    public static final class id {
        public static final int hybrid = 0x7f0800fe;
        public static final int none = 0x7f080176;
        public static final int normal = 0x7f080177;
        public static final int satellite = 0x7f0801bd;
        public static final int terrain = 0x7f080210;

        private id() {
        }
    }

    public static final class styleable {
        public static final int MapAttrs_ambientEnabled = 0x00000000;
        public static final int MapAttrs_cameraBearing = 0x00000001;
        public static final int MapAttrs_cameraMaxZoomPreference = 0x00000002;
        public static final int MapAttrs_cameraMinZoomPreference = 0x00000003;
        public static final int MapAttrs_cameraTargetLat = 0x00000004;
        public static final int MapAttrs_cameraTargetLng = 0x00000005;
        public static final int MapAttrs_cameraTilt = 0x00000006;
        public static final int MapAttrs_cameraZoom = 0x00000007;
        public static final int MapAttrs_latLngBoundsNorthEastLatitude = 0x00000008;
        public static final int MapAttrs_latLngBoundsNorthEastLongitude = 0x00000009;
        public static final int MapAttrs_latLngBoundsSouthWestLatitude = 0x0000000a;
        public static final int MapAttrs_latLngBoundsSouthWestLongitude = 0x0000000b;
        public static final int MapAttrs_liteMode = 0x0000000c;
        public static final int MapAttrs_mapType = 0x0000000d;
        public static final int MapAttrs_uiCompass = 0x0000000e;
        public static final int MapAttrs_uiMapToolbar = 0x0000000f;
        public static final int MapAttrs_uiRotateGestures = 0x00000010;
        public static final int MapAttrs_uiScrollGestures = 0x00000011;
        public static final int MapAttrs_uiScrollGesturesDuringRotateOrZoom = 0x00000012;
        public static final int MapAttrs_uiTiltGestures = 0x00000013;
        public static final int MapAttrs_uiZoomControls = 0x00000014;
        public static final int MapAttrs_uiZoomGestures = 0x00000015;
        public static final int MapAttrs_useViewLifecycle = 0x00000016;
        public static final int MapAttrs_zOrderOnTop = 0x00000017;
        public static final int[] MapAttrs = {R.attr.ambientEnabled, R.attr.cameraBearing, R.attr.cameraMaxZoomPreference, R.attr.cameraMinZoomPreference, R.attr.cameraTargetLat, R.attr.cameraTargetLng, R.attr.cameraTilt, R.attr.cameraZoom, R.attr.latLngBoundsNorthEastLatitude, R.attr.latLngBoundsNorthEastLongitude, R.attr.latLngBoundsSouthWestLatitude, R.attr.latLngBoundsSouthWestLongitude, R.attr.liteMode, R.attr.mapType, R.attr.uiCompass, R.attr.uiMapToolbar, R.attr.uiRotateGestures, R.attr.uiScrollGestures, R.attr.uiScrollGesturesDuringRotateOrZoom, R.attr.uiTiltGestures, R.attr.uiZoomControls, R.attr.uiZoomGestures, R.attr.useViewLifecycle, R.attr.zOrderOnTop};

        private styleable() {
        }
    }

    private R() {
    }
}
