/*
 * Turns free-form address text into a UserAddress. parseAddress2 strips labels and separators from
 * pasted text, pulls out an 11-digit mobile number and a name token, and joins the rest into
 * detail. convertAdcode takes a detail string and a flat Address list, where level 0, 1 and 2
 * entries link to their parent through pid. It matches province, city and area as successive
 * prefixes of the text and writes the matches and the unmatched tail back into the same object.
 */
package com.zenlato.app.module.order.ui.fragment;

import com.zenlato.app.base.bean.order.Address;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddressConvert {

    public static EditorAddressFragment.UserAddress convertAdcode(List<Address> citys, EditorAddressFragment.UserAddress userAddress) {
        // A null detail returns null and leaves userAddress untouched; otherwise the same object
        // is updated and returned.
        String address = userAddress.getDetail();
        if (address == null) {
            return null;
        }
        String remainingDetail = address;
        Address markProvince = null;
        Address markCity = null;
        Address markArea = null;

        //查找省
        for (Address province : citys) {
            if (province.getLevel() != 0) {
                continue;
            }
            String provinceName = province.getName();
            // Matching drops one trailing 省 or 市, so an entry named 广东省 matches text starting with
            // 广东 or 广东省.
            if (provinceName.endsWith("省") || provinceName.endsWith("市")) {
                provinceName = provinceName.substring(0, provinceName.length() - 1);
            }
            if (address.startsWith(provinceName)) {
                markProvince = province;
                break;
            }
        }
        if (markProvince != null) {
            String provinceName = markProvince.getName();
            // The full name is stripped when present, else the shortened form, so 广东省 leaves no
            // stray 省 in the remainder.
            if (address.startsWith(provinceName)) {
                remainingDetail = address.substring(provinceName.length());
            } else if (provinceName.endsWith("省") || provinceName.endsWith("市")) {
                provinceName = provinceName.substring(0, provinceName.length() - 1);
                if (address.startsWith(provinceName)) {
                    remainingDetail = address.substring(provinceName.length());
                }
            } else {
                throw new RuntimeException("parse province error ==> address: [" + address + "] find province: " +
                        "id: [" + markProvince.getId() + "], name: [" + markProvince.getName() + "]");
            }

            //查找该省下面所有城市
            List<Address> cityList = new ArrayList<>();
            for (Address city : citys) {
                if (city.getLevel() == 1 && city.getPid() == markProvince.getId()) {
                    cityList.add(city);
                }
            }
            //验证该市是否只有一个
            if (cityList.size() == 1) {
                markCity = cityList.get(0);
            }
        }
        //匹配市
        if (markCity == null) {
            for (Address city : citys) {
                if (city.getLevel() != 1) {
                    continue;
                }
                //markProvince为空证明前面没有匹配到省份，所以也不能通过省份id匹配
                if (city.getPid() == (markProvince == null ? city.getPid() : markProvince.getId())) {
                    String cityName = city.getName();
                    if (cityName.endsWith("市")) {
                        cityName = cityName.substring(0, cityName.length() - 1);
                    }
                    // The first entry in list order whose name prefixes the remainder wins, so a
                    // short name listed earlier can shadow a longer one.
                    if (remainingDetail.startsWith(cityName)) {
                        markCity = city;
                        break;
                    }
                }
            }
            //查询到市再解析剩余
            if (markCity != null) {
                //去掉市之前的说明
                String cityName = markCity.getName();
                if (remainingDetail.startsWith(cityName)) {
                    remainingDetail = remainingDetail.substring(cityName.length());
                } else if (cityName.endsWith("市")) {
                    cityName = cityName.substring(0, cityName.length() - 1);
                    if (remainingDetail.startsWith(cityName)) {
                        remainingDetail = remainingDetail.substring(cityName.length());
                    }
                } else {
                    throw new RuntimeException("parse city error ==> address: [" + address + "] find province: " +
                            "id: [" + markCity.getId() + "], name: [" + markCity.getName() + "]");
                }

                //查找该城市下面的所有区县
                List<Address> areaList = new ArrayList<>();
                for (Address area : citys) {
                    if (area.getLevel() == 2 && area.getPid() == markCity.getId()) {
                        areaList.add(area);
                    }
                }
                //验证该区县是否只有一个
                if (areaList.size() == 1) {
                    markArea = areaList.get(0);
                }
            }
        }
        //匹配县
        if (markArea == null) {
            for (Address area : citys) {
                if (area.getLevel() != 2) {
                    continue;
                }
                //markCity为空证明前面没有匹配到市，所以也不能通过市id匹配
                if (area.getPid() == (markCity == null ? area.getPid() : markCity.getId())) {
                    String areaName = area.getName();
                    // Area names are matched whole, with no suffix removed.
                    if (remainingDetail.startsWith(areaName)) {
                        markArea = area;
                        break;
                    }
                }
            }
            //查询到县后去掉说明部分
            if (markArea != null) {
                String areaName = markArea.getName();
                if (remainingDetail.startsWith(areaName)) {
                    remainingDetail = remainingDetail.substring(areaName.length());
                } else {
                    throw new RuntimeException("parse city error ==> address: [" + address + "] find province: " +
                            "id: [" + markCity.getId() + "], name: [" + markCity.getName() + "]");
                }
            }
        }
        // Levels that found no match are set to null; detail keeps whatever prefix was not
        // consumed.
        userAddress.setProvince(markProvince);
        userAddress.setCity(markCity);
        userAddress.setArea(markArea);
        userAddress.setDetail(remainingDetail);
        return userAddress;
    }

    public static EditorAddressFragment.UserAddress parseAddress2(String address) {
        if (address == null || address.isEmpty()) {
            throw new RuntimeException("address cannot be null");
        }
        // Labels, newlines, colons, commas and spaces, in any run, collapse into one space.
        // Alternatives are tried in order, so 收货地址 is removed whole before 地址 could match.
        address = address.replaceAll("(\r\n|\n|收货地址|收货地|所在地区|所在地|详细地址|地址|姓名|收件人|收货人|手机号码|联系方式|电话号码|电话|号码|手机号|手机|:|：| |,|，)+", " ");
        String mobile = "";
        String receiver = "";
        String detail = "";

        // Only the leftmost run of 11 digits is taken; in a 12-digit run the last digit stays in
        // the text.
        Pattern pattern = Pattern.compile("[\\d]{11}");
        Matcher matcher = pattern.matcher(address);
        if (matcher.find()) {
            mobile = mobile + matcher.group();
            String temp = "";
            if (matcher.start() > 0) {
                temp+=address.substring(0, matcher.start());
            }
            if (matcher.end() < address.length()) {
                temp += address.substring(matcher.end());
            }
            // The text on both sides of the number is joined and runs of spaces reduced to one.
            address = temp.replaceAll(" +", " ");
        }
        // If nothing is left, split yields one empty token, so cls[first] is still valid.
        String[] cls = address.trim().split(" ");
        int first = 0;
        int last = cls.length - 1;
        String name = cls[first];
        // The first token is the name unless it holds a place keyword; then the last token is
        // tried. If both look like places, the name is empty.
        if (name.matches(".*(省|市|区|街道|大道)+.*")) {
            name = cls[last];
            if (name.matches(".*(省|市|区|街道|大道)+.*")) {
                name = "";
            }
        }
        // Every token equal to the name is dropped, duplicates included; the rest are concatenated
        // without spaces.
        for (String d : cls) {
            if (!d.equals(name)) {
                detail += d;
            }
        }
        EditorAddressFragment.UserAddress userAddress = new EditorAddressFragment.UserAddress();
        userAddress.setMobile(mobile);
        userAddress.setName(name);
        userAddress.setDetail(detail);
        return userAddress;
    }
}
