package com.DraleVik.server;

/**
 * Stand-in endpoints of the account centre (the real server can't be had): binding a phone with
 * an SMS code, changing the password and adding a bank card, for the user the uid names.
 */
class AccountRoutes {

    static void register(final JoyServer server) {
        server.route("/sdk/bindPhone", params -> {
            JoyServer.User user = server.user(params);
            String phone = params.get("phone");
            for (JoyServer.User other : server.users.values()) {
                if (other != user && phone != null && phone.equals(other.phone)) {
                    throw new JoyServer.Refusal("该手机号已绑定其他账号");
                }
            }
            server.checkSmsCode(phone, params.get("code"));
            user.phone = phone;
            server.log("bindPhone " + user.uid + " " + phone);
            return JoyServer.ok(null);
        });

        server.route("/sdk/modifyPassword", params -> {
            JoyServer.User user = server.user(params);
            // A user created by phone login has no password yet, so there is no old one to check.
            if (user.password != null && !user.password.equals(params.get("oldPassword"))) {
                throw new JoyServer.Refusal("原密码错误");
            }
            String newPassword = params.get("newPassword");
            if (newPassword == null || newPassword.isEmpty()) {
                throw new JoyServer.Refusal("新密码不能为空");
            }
            user.password = newPassword;
            server.log("modifyPassword " + user.uid);
            return JoyServer.ok(null);
        });

        server.route("/sdk/addUnionCard", params -> {
            JoyServer.User user = server.user(params);
            String cardNo = params.get("cardNo");
            if (!luhnValid(cardNo)) {
                throw new JoyServer.Refusal("银行卡号不正确");
            }
            if (!RealNameRoutes.idCardValid(params.get("idCard"))) {
                throw new JoyServer.Refusal("身份证号不正确");
            }
            server.log("addUnionCard " + user.uid + " " + cardNo);
            return JoyServer.ok(null);
        });
    }

    /** 12 to 19 digits whose last is the Luhn check digit of the others. */
    static boolean luhnValid(String cardNo) {
        if (cardNo == null || !cardNo.matches("\\d{12,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < cardNo.length(); i++) {
            int digit = cardNo.charAt(cardNo.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }
}
