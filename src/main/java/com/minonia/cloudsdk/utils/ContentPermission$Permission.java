package com.minonia.cloudsdk.utils;
