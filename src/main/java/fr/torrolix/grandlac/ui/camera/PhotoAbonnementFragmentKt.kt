/*
 * Request codes that let onActivityResult tell the gallery picker from the camera.
 */
@file:JvmName("PhotoAbonnementFragmentKt")

package fr.torrolix.grandlac.ui.camera

const val CAMERA_REQUEST_CODE = 2

const val IMAGE_SELECTION_CODE = 1
