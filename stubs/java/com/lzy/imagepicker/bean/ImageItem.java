// Stand-in for com.lzy.imagepicker.bean.ImageItem of the ImagePicker library (not served): one
// picture handed back by ImageGridActivity.
package com.lzy.imagepicker.bean;

import java.io.Serializable;

public class ImageItem implements Serializable {
    public String name;
    public String path;
}
