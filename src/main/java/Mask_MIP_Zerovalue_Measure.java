/*
 * Counts the pixels that lie inside a mask (mask value above 200) and have a value of exactly 0 in
 * a second data image, then keeps that count as text. ImageJ calls setup first, which checks the
 * ImageJ version and the current image type, and then run. Run lets the user pick the mask and
 * data windows, reads both images by the same linear pixel index, and writes the count into the
 * static result field, which getResult hands back.
 */
import ij.IJ;
import ij.ImagePlus;
import ij.WindowManager;
import ij.gui.GenericDialog;
import ij.plugin.filter.PlugInFilter;
import ij.process.ImageProcessor;

import java.math.BigDecimal;

public class Mask_MIP_Zerovalue_Measure implements PlugInFilter {

    ImagePlus maskImp, dataImp;
    ImageProcessor maskProcessor, tempProcessor, dataProcessor, newProcessor;
    double maxValue = 0.0;
    int maskPixel = 0;
    double dataPixel = 0.0;
    int increment = 0;
    int pixelSet = 0;
    double totalMax = 0.0;
    ImagePlus newImp;         //データ画像の複製。
    int maxPixel = 255;     //最大画素値の情報。

    /**
     * Static, so getResult can read it without an instance; each run that reaches the end
     * overwrites it.
     */
    static String result = new String();

    public int setup(String arg, ImagePlus imp) {

        IJ.register(Mask_MIP_Zerovalue_Measure.class);

        if (IJ.versionLessThan("1.32c")) {
            IJ.showMessage("Error", "Please Update ImageJ.");
            return DONE;
        } else {
            maskImp = imp;

            /*画像タイプチェック。8bit、16bitのみ受け入れる。*/
            int type = imp.getType();
            // Only 8-bit and 16-bit grey images get past this check, even though the returned
            // flags also name 32-bit.
            if (type == ImagePlus.GRAY8 || type == ImagePlus.GRAY16) {
                return DOES_8G + DOES_16 + DOES_32;
            } else {
                IJ.showMessage("Error", "Plugin requires 8-, 16- and 32 bit image");
                return DONE;
            }
        }
    }

    public void run(ImageProcessor ip) {
        /*開いているウィンドウのIDを取得。*/
        int[] wList = WindowManager.getIDList();

        // Two windows are needed because the dialog defaults to the first and second titles.
        if (wList == null || wList.length < 2) {
            IJ.showMessage("There must be at least two windows open");
            return;
        }

        int acCount = 0;
        String[] imageTitles = new String[wList.length];
        for (int i = 0; i < wList.length; i++) {
            //選択肢として各画像のタイトルを集める。
            ImagePlus imp = WindowManager.getImage(wList[i]);
            // A window with no image gets an empty title, so choice indices still line up with
            // wList positions.
            if (imp != null) {
                imageTitles[i] = imp.getTitle();
                acCount++;
            } else {
                imageTitles[i] = "";
            }
        }
        GenericDialog gd = new GenericDialog("Mask Brightness measurement");
        gd.addChoice("Mask", imageTitles, imageTitles[0]);
        gd.addChoice("Data for the brightness measure", imageTitles, imageTitles[1]);
        gd.showDialog();
        if (gd.wasCanceled()) {
            return;
        }

        // The choice index maps straight to wList because the titles were filled in the same
        // order.
        int maskMenu = gd.getNextChoiceIndex();
        int dataMenu = gd.getNextChoiceIndex();
        /* 選択された番号から画像を取得*/
        maskImp = WindowManager.getImage(wList[maskMenu]);
        imageTitles[maskMenu] = maskImp.getTitle();

        dataImp = WindowManager.getImage(wList[dataMenu]);
        imageTitles[dataMenu] = dataImp.getTitle();

        newImp = dataImp.duplicate();

        /*データ画像の画素値の最大値を取得する。*/
        maskProcessor = maskImp.getProcessor();
        // The pixel count comes from the mask, but the same index is read from the data image, so
        // a data image with fewer pixels is refused.
        int pixCount = maskProcessor.getPixelCount();

        dataProcessor = dataImp.getProcessor();
        if (dataProcessor.getPixelCount() < pixCount) {
            IJ.showMessage("Error", "Data image must have at least as many pixels as the mask");
            return;
        }

        // Keeps the largest data value among the first pixCount pixels; for data 3, 9, 4 maxValue
        // becomes 9.
        for (int i = 0; i < pixCount; i++) {
            int n = dataProcessor.get(i);
            if (maxValue < n) {
                maxValue = n;
            }
        }

        BigDecimal maskCount = new BigDecimal("0.00");
        BigDecimal zeroCount = new BigDecimal("0.00");
        BigDecimal one = new BigDecimal("1.00");
        // Lets the user abort with Escape before the counting pass.
        if (IJ.escapePressed()) {
            return;
        }

        IJ.showStatus("Mask_zerovalue_measurement");

        /* マスク内(画素値200超)でデータ画像の画素値が0の画素を数える */
        for (int i = 0; i < pixCount; i++) {
            maskPixel = maskProcessor.get(i);
            // Strictly above 200, so a mask value of 201 counts and 200 does not; with mask 255,
            // 100, 255 and data 0, 0, 7 the mask count is 2 and the zero count is 1.
            if (maskPixel > 200) {
                maskCount = maskCount.add(one);
                dataPixel = dataProcessor.get(i);
                if (dataPixel == 0) {
                    zeroCount = zeroCount.add(one);
                }
            }

        }
         // For a zero count of 1 this stores "1.0".
         result = String.valueOf(zeroCount.doubleValue());       //後ほど受け渡すために。
      
    }
    
    public static String getResult(){
        return result;
    }
   
}
