/*
 * Serializable holder that pairs a file id with its image URL; CommImageGridAdapter loads the URL
 * for each grid cell. The constants tag the category of an image.
 */
package net.melvelin.zkb.component;

import java.io.Serializable;

public class CommImageGridBean implements Serializable {

    private static final long serialVersionUID = 3091691031875629477L;

    public static final String IMG_TYPE_MER = "0"; // 商户照片
    public static final String IMG_TYPE_CER = "1"; // 营业执照照片

    private String file_id;
    private String img_url;

    /**
     * Leaves both the file id and the URL null.
     */
    public CommImageGridBean() {
        this(null, null);
    }

    public CommImageGridBean(String file_id, String img_url) {
        this.file_id = file_id;
        this.img_url = img_url;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public String getFile_id() {
        return file_id;
    }

    public void setFile_id(String file_id) {
        this.file_id = file_id;
    }
}
