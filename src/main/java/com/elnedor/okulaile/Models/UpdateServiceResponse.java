package com.elnedor.okulaile.Models;

import java.util.Map;

public class UpdateServiceResponse {
    public Map<String, Object> android;
}
