/*
 * Lists the handle styles, each pairing an English display name with a Chinese name; DEFAULT's
 * Chinese name means not set.
 */
package com.dalbero.brush.base.data.protocol

/**
 * 智能牙刷牙柄的样式
 */
enum class TagStyle(val styleName: String, val chineseName: String) {
    DEFAULT("Default", "未设置"),          //默认
    FLAMINGO("Flamingo", "火烈鸟"),        //火烈鸟
    SOCCER("Soccer", "足球"),             //足球
    FOOTBALL("Football", "橄榄球"),        //橄榄球
    UNICORN("Unicorn", "独角兽"),          //独角兽
    CAR("Car", "汽车"),                  //汽车
    PEACOCK("Peacock", "孔雀"),            //孔雀
    ORANGE("Orange", "橘子"),             //橘子
    /**
     * The constant is DRAGON but its styleName is Dinosaur, so looking up by styleName and by
     * constant name differ here.
     */
    DRAGON("Dinosaur", "恐龙"),            //恐龙
    ASTRONAUT("Astronaut", "宇航员"),      //宇航员
    PEACE("Peace", "和平"),               //和平
    HEART("Heart", "红心"),              //红心
    FLAG("Flag", "旗帜"),                //旗帜
    TRUCK("Truck", "卡车"),              //卡车
    /**
     * NFL has the same Chinese name as FOOTBALL, so chineseName alone does not pick out one style.
     */
    NFL("NFL", "橄榄球"),                 //橄榄球
    BASEBALL("Baseball", "棒球"),         //棒球
    PANDA("Panda", "熊猫"),               //熊猫
    SURFING("Surfing", "冲浪"),           //冲浪
    PENGUIN("Penguin","企鹅"),            //企鹅
    FOXCREAM("FoxCream","狐狸冰淇淋"),     //狐狸冰淇淋
    PRO0("White", "白色"),
    PRO1("Ocean blue", "海蓝"),
    PRO2("Peppermint", "薄荷绿"),
    PRO3("Sunshine", "阳光黄"),
    PRO4("Flame orange", "活力橙")
}
