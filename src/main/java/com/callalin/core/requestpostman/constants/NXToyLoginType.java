package com.callalin.core.requestpostman.constants;

/**
 * Login types by their int value, as hosts pass them in membership lists and views carry them in
 * button tags.
 */
public enum NXToyLoginType {
    LoginTypeNotLogined(-1),
    LoginTypeDefault(0),
    LoginTypeNXCom(1),
    LoginTypeTwitter(3),
    LoginTypeNaverChannel(6),
    LoginTypeDaumChannel(7),
    LoginTypeNXNet(8),
    LoginTypeEmail(10),
    LoginTypeVKontakte(11),
    LoginTypeFaceBook(2),
    LoginTypeGameCenter(12),
    LoginTypeGoogle(4),
    LoginTypeNaver(5),
    LoginTypeNXArena(13),
    LoginTypeKakao(14),
    LoginTypeMapleId(15),
    LoginTypePlayPark(16),
    LoginTypeGuest(9);

    private final int value;

    NXToyLoginType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static NXToyLoginType convertIntLoginTypeToEnumLoginType(int value) {
        for (NXToyLoginType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return LoginTypeNotLogined;
    }
}
