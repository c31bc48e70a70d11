/*
 * Builds, once at class load, fixed template lists grouped into four categories. Preview drawables
 * are chosen by the screen width class DeviceInfo reports at that moment, and later changes have
 * no effect. getCategories chooses which category list to return from device and build flags.
 * findTemplate searches all four categories by name, then the white-paper list, and finally falls
 * back to the first basic template.
 */
package com.brivirel.notepad.data;

import com.brivirel.notepad.R;
import com.brivirel.notepad.device.BuildConfig;
import com.brivirel.notepad.device.DeviceInfo;
import com.brivirel.notepad.device2.PhoneModel;
import com.brivirel.notepad.device2.ScreenSize;

import java.util.ArrayList;
import java.util.List;

public class TemplateRegistry {
    /**
     * Created at declaration, while the other lists are created in the static block. Its first
     * entry is what getDefaultTemplate returns, so insertion order matters.
     */
    private static List<Template> basicTemplates = new ArrayList<Template>();
    private static List<Template> colorTemplates;
    private static List<Template> businessTemplates;
    private static List<Template> lifestyleTemplates;
    private static List<Template> customTemplates;
    /**
     * Read only by findFallbackTemplate, so the name white_paper resolves to its own entry even
     * though it belongs to no category.
     */
    private static List<Template> whitePaperTemplates;

    private static ItemGroup basicCategory;
    private static ItemGroup colorCategory;
    private static ItemGroup businessCategory;
    private static ItemGroup lifestyleCategory;

    /**
     * Holds the same basic and color groups, in the same order, as basicAndColorCategories, but as
     * a separate list object.
     */
    private static List<ItemGroup> normalCategories;
    private static List<ItemGroup> basicAndColorCategories;
    private static List<ItemGroup> colorCategoryOnly;
    private static List<ItemGroup> allCategories;

    static {
        // Evaluated once; the basic templates use it to choose between the _s3 preview and the
        // regular preview.
        final boolean narrowScreen = isNarrowScreen();


        // In the four-argument form, color holds a color resource and preview a string resource.
        // Being first in the list, this entry is the default template.
        basicTemplates.add(new Template("template1", R.color.template_color_0, R.string.template_name_0, true));
        // In the five-argument form, color gets the paper drawable, colorVariant the preview
        // drawable and preview the string resource. The preview is the _s3 variant when the width
        // class is S1, S2 or S3.
        basicTemplates.add(new Template("template2", R.drawable.template5,
                narrowScreen ? R.drawable.template_preview_5_s3 : R.drawable.template_preview_5,
                R.string.template_name_5, false));
        basicTemplates.add(new Template("template3", R.drawable.template4,
                narrowScreen ? R.drawable.template_preview_4_s3 : R.drawable.template_preview_4,
            R.string.template_name_4, false));
        basicTemplates.add(new Template("template4", R.drawable.template3,
                narrowScreen ? R.drawable.template_preview_3_s3 : R.drawable.template_preview_3,
            R.string.template_name_3, false));
        basicTemplates.add(new Template("template5", R.drawable.template2,
                narrowScreen ? R.drawable.template_preview_2_s3 : R.drawable.template_preview_2,
            R.string.template_name_2, false));
        basicTemplates.add(new Template("template6", R.drawable.template1,
                narrowScreen ? R.drawable.template_preview_1_s3 : R.drawable.template_preview_1,
            R.string.template_name_1, false));

        colorTemplates = new ArrayList<Template>();
        colorTemplates.add(new Template("template9", R.color.template_color_8, R.string.template_name_8, true));
        colorTemplates.add(new Template("template10", R.color.template_color_9, R.string.template_name_9, true));
        colorTemplates.add(new Template("template11", R.color.template_color_10, R.string.template_name_10, true));
        colorTemplates.add(new Template("template12", R.color.template_color_11, R.string.template_name_11, true));
        colorTemplates.add(new Template("template13", R.color.template_color_12, R.string.template_name_12, true));
        colorTemplates.add(new Template("template14", R.color.template_color_13, R.string.template_name_13, true));

        businessTemplates = new ArrayList<Template>();

        // Repeats the isNarrowScreen test, so the business previews switch on the same S1, S2 and
        // S3 width classes as the basic ones.
        final boolean narrowBusinessScreen = isNarrowScreen();

        businessTemplates.add(new Template("template_business_1",
                R.drawable.buiseness_meeting_notes,
                narrowBusinessScreen ? R.drawable.buiseness_meeting_notes_preview_s3 : R.drawable.buiseness_meeting_notes_preview,
                R.string.template_name_buiseness_1, false)
        );

        businessTemplates.add(new Template("template_business_2",
                                           R.drawable.buiseness_day_planner,
                                           narrowBusinessScreen ? R.drawable.buiseness_day_planner_preview_s3 : R.drawable.buiseness_day_planner_preview,
                                           R.string.template_name_buiseness_2, false)
                             );

        businessTemplates.add(new Template("template_business_3",
                R.drawable.buiseness_cornell_notes_ruled,
                narrowBusinessScreen ? R.drawable.buiseness_cornell_notes_ruled_preview_s3 : R.drawable.buiseness_cornell_notes_ruled_preview,
                R.string.template_name_buiseness_3, false)
        );

        lifestyleTemplates = new ArrayList<Template>();

        // Lifestyle previews use the _s3 variant only on S3, unlike the basic and business
        // previews, which also switch on S1 and S2.
        PhoneModel deviceWidth = DeviceInfo.getInstance().getScreenWidthClass();

        lifestyleTemplates.add(new Template("template7", R.drawable.lifestyle_shopping_list,
                deviceWidth == PhoneModel.S3 ? R.drawable.lifestyle_shopping_list_preview_s3 : R.drawable.lifestyle_shopping_list_preview,
                R.string.template_name_lifestyle_1, false));
        lifestyleTemplates.add(new Template("template_lifestyle_2",
                R.drawable.lifestyle_personal_journal,
                deviceWidth == PhoneModel.S3 ? R.drawable.lifestyle_personal_journal_preview_s3 :
                        R.drawable.lifestyle_personal_journal_preview,
                R.string.template_name_lifestyle_2, false));
        lifestyleTemplates.add(new Template("template_lifestyle_3",
                R.drawable.lifestyle_recipe,
                deviceWidth == PhoneModel.S3 ? R.drawable.lifestyle_recipe_preview_s3 :
                        R.drawable.lifestyle_recipe_preview,
                R.string.template_name_lifestyle_3, false));

        lifestyleTemplates.add(new Template("template8",
                R.drawable.template6,
                deviceWidth == PhoneModel.S3 ? R.drawable.template_preview_6_s3 :
                        R.drawable.template_preview_6,
                R.string.template_name_lifestyle_4, false));

        customTemplates = new ArrayList<Template>();
        customTemplates.add(new Template("template_custom", R.color.template_color_0, R.string.notepade_category_custom, true));

        whitePaperTemplates = new ArrayList<Template>();
        whitePaperTemplates.add(new Template("white_paper", R.color.template_color_0, R.string.template_name_0, true));

        // Each group wraps one of the lists above; findTemplate and getDefaultTemplate read the
        // templates back through getItems.
        basicCategory = new ItemGroup(R.string.notepade_category_basic, basicTemplates);
        colorCategory = new ItemGroup(R.string.notepade_category_color_paper, colorTemplates);
        businessCategory = new ItemGroup(R.string.notepade_category_business, businessTemplates);
        lifestyleCategory = new ItemGroup(R.string.notepade_category_lifestyle, lifestyleTemplates);

        normalCategories = new ArrayList<ItemGroup>();
        normalCategories.add(basicCategory);
        normalCategories.add(colorCategory);

        basicAndColorCategories = new ArrayList<ItemGroup>();
        basicAndColorCategories.add(basicCategory);
        basicAndColorCategories.add(colorCategory);

        colorCategoryOnly = new ArrayList<ItemGroup>();
        colorCategoryOnly.add(colorCategory);

        // This order sets the search order in findTemplate (basic, color, business, lifestyle),
        // and the first name match wins.
        allCategories = new ArrayList<ItemGroup>();
        allCategories.add(basicCategory);
        allCategories.add(colorCategory);
        allCategories.add(businessCategory);
        allCategories.add(lifestyleCategory);
    }

    /**
     * True only for the S1, S2 and S3 width classes; any other value, including null, gives false.
     */
    public static boolean isNarrowScreen() {
        final PhoneModel deviceWidth = DeviceInfo.getInstance().getScreenWidthClass();
        return deviceWidth == PhoneModel.S3 || deviceWidth == PhoneModel.S2 || deviceWidth == PhoneModel.S1;
    }

    /**
     * Conditions are checked in order. When isKindleFireTablet() is true, only the color group is
     * returned. Otherwise a NORMAL screen size gets basic and color, and otherwise a free build
     * with showAds false also gets basic and color. Every other case gets all four groups, for
     * example a large screen with showAds true. The shared static list itself is returned, not a
     * copy.
     */
    public static List<ItemGroup> getCategories() {
        final DeviceInfo info = DeviceInfo.getInstance();
        return info.isKindleFireTablet() ? colorCategoryOnly
                : info.getScreenSize() == ScreenSize.NORMAL ? normalCategories
                        : BuildConfig.isFree && !BuildConfig.showAds ? basicAndColorCategories : allCategories;

    }

    /**
     * Searches allCategories whatever getCategories would return on this device, so names from
     * groups that are not shown still resolve. Every stored name is non-null, so a null name
     * matches nothing and ends at the default template.
     */
    public static Template findTemplate(String name) {
        for (ItemGroup category : allCategories) {
            for (Template template : category.getItems()) {
                if (template.getName().equals(name)) {
                    return template;
                }
            }
        }
        // fallback for not exisiting templates
        return findFallbackTemplate(name);
    }

    /**
     * A name found nowhere, such as template_custom or a misspelling, ends at the first basic
     * template, template1.
     */
    private static Template findFallbackTemplate(String name) {
        for (Template template : whitePaperTemplates) {
            if (template.getName().equals(name)) {
                return template;
            }
        }
        return getDefaultTemplate();
     }

    /**
     * Relies on the basic group being built from basicTemplates, whose first entry is template1,
     * so the list is never empty here.
     */
    public static Template getDefaultTemplate() {
        return basicCategory.getItems().get(0);
    }

}
