/*
 * Handles a record's photo menu by position: 0 views the current picture, 1 launches the camera, 2
 * opens a gallery picker and 3 removes the picture. Camera and gallery results return to the
 * fragment's onActivityResult with request codes 0 and 1. Picture paths are file names inside the
 * pictures directory that ensurePicsDir returns.
 */
package com.veldavio.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.veldavio.R;
import com.veldavio.data.VeldaVioUtils;
import com.veldavio.widget.dialog.ChoiceDialog;
import com.veldavio.widget.dialog.DialogListener;

import java.io.File;

class RecordPhotoDialogListener
        implements DialogListener {
    final RecordFragmentBase fragment;
    RecordPhotoDialogListener(final RecordFragmentBase fragment) {
        this.fragment=fragment;
    }
    @Override
    public void onItemSelected(ChoiceDialog dialog,int which) {
        dialog.dismiss();
        switch(which) {
        case 0:
            // Show picture
            if(fragment.picturePath!=null) {
                Intent intent=new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(new File(VeldaVioUtils
                        .ensurePicsDir(),fragment.picturePath)),"image/*");
                fragment.startActivity(intent);
            }
            break;
        case 1:
            // raise the system photo application for the user to take a photo
            Intent takePhotoIntent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The file is named from the current time in milliseconds, for example
            // 1700000000000.jpg. It goes into pendingPicturePath, so picturePath is not changed
            // here.
            fragment.pendingPicturePath=String.valueOf(System.currentTimeMillis())+".jpg";
            // EXTRA_OUTPUT tells the camera app to write the photo to this file in the pictures
            // directory.
            takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(new File(VeldaVioUtils.ensurePicsDir(),fragment.pendingPicturePath)));
            try{
                fragment.startActivityForResult(takePhotoIntent,0);
            }catch(ActivityNotFoundException ee) {
                Toast.makeText(fragment.activity,fragment.getText(R.string.g_err_no_camera).toString(),
                        Toast.LENGTH_SHORT).show();
            }
            break;
        case 2:
            // pick a picture from the gallery
            Intent selectPhotoIntent=new Intent(Intent.ACTION_PICK);
            selectPhotoIntent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // The chooser lets the user pick the gallery app; its result comes back with request
            // code 1.
            fragment.startActivityForResult(Intent.createChooser(selectPhotoIntent,
                    fragment.getText(R.string.g_pic_select_title)),
                1);
            break;
        case 3:
            // delete picture
            if(fragment.picturePath!=null) {
                // The path is cleared first, so showPicture receives null.
                fragment.picturePath=null;
                fragment.showPicture(fragment.picturePath);
            }
            break;
        default:
            break;
        }
    }
}
